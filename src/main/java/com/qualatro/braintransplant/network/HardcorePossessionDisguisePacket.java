/*
 * Syncs, for one possessing player, either the identity that player appears as or the removal of
 * that disguise. A null disguisedAsUuid is the removal signal. encode writes only a flag for it,
 * decode rebuilds it with a null name and layers of -1, and handle turns it into a clear instead
 * of a set on the client registry.
 */
package com.qualatro.braintransplant.network;

import com.qualatro.braintransplant.client.ClientDisguiseRegistry;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class HardcorePossessionDisguisePacket {
	private final UUID possessor;
	private final UUID disguisedAsUuid;
	private final String disguisedAsName;
	private final int disguisedAsLayers;

	public HardcorePossessionDisguisePacket(UUID possessor, UUID disguisedAsUuid, String disguisedAsName, int disguisedAsLayers) {
		this.possessor = possessor;
		this.disguisedAsUuid = disguisedAsUuid;
		this.disguisedAsName = disguisedAsName;
		this.disguisedAsLayers = disguisedAsLayers;
	}

	public static void encode(HardcorePossessionDisguisePacket msg, FriendlyByteBuf buf) {
		buf.m_130077_(msg.possessor);
		// The flag tells decode whether the three disguise fields follow. When the UUID is null,
		// name and layers are never written, even if they hold values.
		boolean disguised = msg.disguisedAsUuid != null;
		buf.writeBoolean(disguised);
		if (disguised) {
			buf.m_130077_(msg.disguisedAsUuid);
			buf.m_130070_(msg.disguisedAsName);
			buf.writeInt(msg.disguisedAsLayers);
		}
	}

	public static HardcorePossessionDisguisePacket decode(FriendlyByteBuf buf) {
		UUID possessor = buf.m_130259_();
		// Returns before reading any further bytes. The -1 is never used, because handle branches
		// on the null UUID first.
		if (!buf.readBoolean()) return new HardcorePossessionDisguisePacket(possessor, null, null, -1);
		UUID disguisedAsUuid = buf.m_130259_();
		String disguisedAsName = buf.m_130277_();
		int disguisedAsLayers = buf.readInt();
		return new HardcorePossessionDisguisePacket(possessor, disguisedAsUuid, disguisedAsName, disguisedAsLayers);
	}

	public static void handle(HardcorePossessionDisguisePacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
		NetworkEvent.Context ctx = ctxSupplier.get();
		ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
			if (msg.disguisedAsUuid == null) {
				ClientDisguiseRegistry.clear(msg.possessor);
			} else {
				ClientDisguiseRegistry.set(msg.possessor, msg.disguisedAsUuid, msg.disguisedAsName, msg.disguisedAsLayers);
			}
		}));
		ctx.setPacketHandled(true);
	}
}
