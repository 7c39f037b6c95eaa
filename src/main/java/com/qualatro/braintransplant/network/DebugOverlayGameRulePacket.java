/*
 * Carries one boolean that the receiving client stores as its debug overlay flag.
 */
package com.qualatro.braintransplant.network;

import com.qualatro.braintransplant.ClientBrainTransplantState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class DebugOverlayGameRulePacket {
    private final boolean enabled;

    public DebugOverlayGameRulePacket(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The wire form is a single boolean, which decode reads back.
     */
    public static void encode(DebugOverlayGameRulePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.enabled);
    }

    public static DebugOverlayGameRulePacket decode(FriendlyByteBuf buf) {
        return new DebugOverlayGameRulePacket(buf.readBoolean());
    }

    public static void handle(DebugOverlayGameRulePacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // enqueueWork defers the update to the main thread, and DistExecutor makes it a no-op on a
        // dedicated server, so the client-only state is not touched there.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientBrainTransplantState.setDebugOverlayEnabled(msg.enabled)));
        ctx.setPacketHandled(true);
    }
}
