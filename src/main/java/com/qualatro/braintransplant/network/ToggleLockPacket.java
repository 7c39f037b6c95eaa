/*
 * Carries one slot index from client to server, where the sending player's lock on that slot is
 * toggled through LockedAbilities on the server thread.
 */
package com.qualatro.braintransplant.network;

import com.qualatro.braintransplant.LockedAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client-to-server: toggle the lock state of one ability slot. */
public class ToggleLockPacket {
    private final int slot;

    public ToggleLockPacket(int slot) {
        this.slot = slot;
    }

    public static void encode(ToggleLockPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.slot);
    }

    public static ToggleLockPacket decode(FriendlyByteBuf buf) {
        return new ToggleLockPacket(buf.m_130242_());
    }

    public static void handle(ToggleLockPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            // getSender is null when no server player sent the packet, and such packets are
            // dropped; otherwise the slot value is passed on exactly as received.
            ServerPlayer player = ctx.getSender();
            if (player != null) {
                LockedAbilities.toggle(player, msg.slot);
            }
        });
        ctx.setPacketHandled(true);
    }
}
