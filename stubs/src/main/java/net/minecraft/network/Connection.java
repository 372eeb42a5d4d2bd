// Stand-in for Minecraft's Connection: a network link; here it only keeps the packets sent on it.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;

public class Connection {
    public final List<Packet<?>> sent = new ArrayList<>();
    public void send(Packet<?> packet) { sent.add(packet); }
}
