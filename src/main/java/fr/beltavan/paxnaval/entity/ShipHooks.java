package fr.beltavan.paxnaval.entity;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;

/**
 * Points d'accroche renseignés par une autre couche du programme ; null tant
 * qu'ils ne l'ont pas été.
 */
public final class ShipHooks {
    /**
     * Volatile so that a hook set on one thread is seen on the others. Each hook is null until
     * set.
     */
    public static volatile Consumer<Object> SINK;
    public static volatile BiFunction<Object, Object, String> DENY_OPEN;
    public static volatile BiConsumer<Object, Object> OPENED;

    private ShipHooks() {
    }
}
