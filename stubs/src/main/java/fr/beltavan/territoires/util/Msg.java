// Stand-in for Territoires' Msg: builds a red error chat line.
package fr.beltavan.territoires.util;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public final class Msg {
    private Msg() {}

    public static Component error(String text) { return Component.literal(text).withStyle(ChatFormatting.RED); }
}
