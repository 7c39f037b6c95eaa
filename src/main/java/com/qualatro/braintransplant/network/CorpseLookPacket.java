/*
 * Carries an appearance chosen by the server for one corpse, identified by its network entity id,
 * and stores it in the client disguise registry. decode reads the four fields in exactly the order
 * encode writes them, so any new field must be added to both at the same position.
 */
package com.qualatro.braintransplant.network;

import com.qualatro.braintransplant.client.ClientDisguiseRegistry;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class CorpseLookPacket {
	private final int entityId;
	private final UUID lookUuid;
	private final String lookName;
	private final int lookLayers;

	public CorpseLookPacket(int entityId, UUID lookUuid, String lookName, int lookLayers) {
		this.entityId = entityId;
		this.lookUuid = lookUuid;
		this.lookName = lookName;
		this.lookLayers = lookLayers;
	}

	public static void encode(CorpseLookPacket msg, FriendlyByteBuf buf) {
		buf.m_130130_(msg.entityId);
		buf.m_130077_(msg.lookUuid);
		buf.m_130070_(msg.lookName);
		buf.writeInt(msg.lookLayers);
	}

	public static CorpseLookPacket decode(FriendlyByteBuf buf) {
		return new CorpseLookPacket(buf.m_130242_(), buf.m_130259_(), buf.m_130277_(), buf.readInt());
	}

	public static void handle(CorpseLookPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
		NetworkEvent.Context ctx = ctxSupplier.get();
		// enqueueWork moves the update onto the main thread. The nested supplier keeps the
		// client-only registry class from being referenced when this runs on a dedicated server.
		ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
			ClientDisguiseRegistry.setCorpseLook(msg.entityId, msg.lookUuid, msg.lookName, msg.lookLayers)));
		ctx.setPacketHandled(true);
	}
}
