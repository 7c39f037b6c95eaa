/*
 * Sends the client a list of technique name strings and hands it to
 * ClientBrainTransplantState.setMaximumOutputOwners. The list travels as a count followed by each
 * string, so order and duplicates survive because the list is rebuilt element by element.
 */
package com.qualatro.braintransplant.network;

import com.qualatro.braintransplant.ClientBrainTransplantState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class MaximumOutputOwnerPacket {
	private final List<String> techniques;

	public MaximumOutputOwnerPacket(List<String> techniques) {
		this.techniques = techniques;
	}

	public static void encode(MaximumOutputOwnerPacket msg, FriendlyByteBuf buf) {
		buf.m_130130_(msg.techniques.size());
		for (String t : msg.techniques)
			buf.m_130070_(t);
	}

	public static MaximumOutputOwnerPacket decode(FriendlyByteBuf buf) {
		// The count read first sizes the list and bounds the loop. An empty list goes out as just
		// a zero count and arrives as an empty ArrayList.
		int n = buf.m_130242_();
		List<String> techs = new ArrayList<>(n);
		for (int i = 0; i < n; i++)
			techs.add(buf.m_130277_());
		return new MaximumOutputOwnerPacket(techs);
	}

	public static void handle(MaximumOutputOwnerPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
		NetworkEvent.Context ctx = ctxSupplier.get();
		ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
			ClientBrainTransplantState.setMaximumOutputOwners(msg.techniques)));
		ctx.setPacketHandled(true);
	}
}
