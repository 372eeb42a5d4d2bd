package fr.beltavan.paxnaval.network;

import fr.beltavan.paxnaval.PaxNaval;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jetbrains.annotations.NotNull;

public record LandingCraftActionPayload(int action) implements CustomPacketPayload {

    /**
     * action = 0: the vehicle's main action. Depending on the vehicle this is the ramp, ladder,
     * sonar ping, menu or net (see NavalNetwork).
     */
    public static final int TOGGLE_RAMP = 0;

    /** action = 1 : largue le prochain véhicule embarqué. */
    public static final int UNLOAD = 1;

    /** action = 2 : bascule le mode croisière. */
    public static final int CRUISE = 2;

    /** action = 3 : bascule l'ancre. */
    public static final int ANCHOR = 3;

    /** action = 4 : sortie des hélicos du porte-avions (autres effets selon le véhicule). */
    public static final int LAUNCH_HELI = 4;

    public static final Type<LandingCraftActionPayload> TYPE =
            new Type<>(PaxNaval.loc("landing_craft_action"));

    /**
     * The action travels as a VarInt, so small codes like these take a single byte.
     */
    public static final StreamCodec<ByteBuf, LandingCraftActionPayload> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.map(LandingCraftActionPayload::new, LandingCraftActionPayload::action);

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
