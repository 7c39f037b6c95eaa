/*
 * Carries a single technique name to the client, which stores it as the player's unlocked
 * technique; the string is the whole payload.
 */
package com.qualatro.braintransplant.network;

import com.qualatro.braintransplant.ClientBrainTransplantState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server-to-client: which (if any) technique the player has unlocked. */
public class UnlockedTechniquePacket {
    /**
     * Encode and decode move only this string, so both must use the matching pair of buffer calls.
     */
    private final String technique;

    public UnlockedTechniquePacket(String technique) {
        this.technique = technique;
    }

    public static void encode(UnlockedTechniquePacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.technique);
    }

    public static UnlockedTechniquePacket decode(FriendlyByteBuf buf) {
        return new UnlockedTechniquePacket(buf.m_130277_());
    }

    public static void handle(UnlockedTechniquePacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // Queued onto the main thread and run only on the client distribution, where
        // ClientBrainTransplantState takes the new value.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientBrainTransplantState.setUnlockedTechnique(msg.technique)));
        ctx.setPacketHandled(true);
    }
}
