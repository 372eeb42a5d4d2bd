// Stand-in for Territoires' freight order: a quantity of one item from one nation to another, shipped and delivered counts.
package fr.beltavan.territoires.fret;

import java.util.UUID;

public final class FreightOrder {
    public enum Status { OUVERTE, EN_COURS, LIVREE }

    public final UUID id = UUID.randomUUID(), from, to;
    /** Destination port (packed position), or null for the first port of the receiving nation. */
    public final Long port;
    public final String label, item;
    public final int quantity;
    public final long created;
    public int shipped, delivered;
    public Status status = Status.OUVERTE;

    FreightOrder(UUID from, UUID to, Long port, String label, String item, int quantity, long created) {
        this.from = from; this.to = to; this.port = port; this.label = label; this.item = item;
        this.quantity = quantity; this.created = created;
    }

    public int total() { return quantity; }

    void update() {
        status = delivered >= quantity ? Status.LIVREE : shipped > delivered ? Status.EN_COURS : Status.OUVERTE;
    }
}
