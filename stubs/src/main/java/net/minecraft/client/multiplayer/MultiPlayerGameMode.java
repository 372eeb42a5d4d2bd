// Stand-in for Minecraft's MultiPlayerGameMode: a menu button click goes (same process, no packet) to the open
// menu of the server-side player (PacketDistributor.serverPlayer, else the local player) when its id matches.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

public class MultiPlayerGameMode {
    /** Every click sent: {containerId, buttonId}. */
    public final List<int[]> buttonClicks = new ArrayList<>();

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        buttonClicks.add(new int[]{containerId, buttonId});
        Player p = PacketDistributor.serverPlayer != null ? PacketDistributor.serverPlayer : Minecraft.getInstance().player;
        if (p != null && p.containerMenu != null && p.containerMenu.containerId == containerId)
            p.containerMenu.clickMenuButton(p, buttonId);
    }
}
