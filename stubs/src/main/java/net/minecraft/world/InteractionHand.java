// Stand-in for Minecraft's InteractionHand: the hand an action uses (only the main hand is named here).
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND }
