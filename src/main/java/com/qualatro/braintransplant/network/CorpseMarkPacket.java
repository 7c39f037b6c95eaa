/*
 * Tells the client that the entity with the given network id is a corpse. The whole payload is
 * that one int, and the client records it through ClientCorpses.mark.
 */
package com.qualatro.braintransplant.network;

import com.qualatro.braintransplant.ClientCorpses;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class CorpseMarkPacket {
	private final int entityId;

	public CorpseMarkPacket(int entityId) {
		this.entityId = entityId;
	}

	public static void encode(CorpseMarkPacket msg, FriendlyByteBuf buf) {
		buf.m_130130_(msg.entityId);
	}

	public static CorpseMarkPacket decode(FriendlyByteBuf buf) {
		return new CorpseMarkPacket(buf.m_130242_());
	}

	public static void handle(CorpseMarkPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
		NetworkEvent.Context ctx = ctxSupplier.get();
		// Deferred to the main thread and guarded by the distribution check, so ClientCorpses is
		// only touched on a client.
		ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientCorpses.mark(msg.entityId)));
		ctx.setPacketHandled(true);
	}
}
