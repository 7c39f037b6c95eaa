/*
 * Writes the player UUID, the host technique, and then a count followed by each borrowed technique
 * name. decode reads them back in that same order into a LinkedHashSet, which keeps the sender's
 * iteration order. On the client, both values are stored against the same player id in
 * ClientBrainTransplantState, host technique first and then the borrowed set.
 */
package com.qualatro.braintransplant.network;

import com.qualatro.braintransplant.ClientBrainTransplantState;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

// Client packet that mirrors a player's host technique and the techniques borrowed by that player.
public class PlayerHostPacket {
	private final UUID playerId;
	private final String technique;
	private final Set<String> borrowed;

	public PlayerHostPacket(UUID playerId, String technique, Set<String> borrowed) {
		this.playerId = playerId;
		this.technique = technique;
		this.borrowed = borrowed;
	}

	public static void encode(PlayerHostPacket msg, FriendlyByteBuf buf) {
		buf.m_130077_(msg.playerId);
		buf.m_130070_(msg.technique);
		// The size goes out before the names so decode knows how many strings to read. For
		// example, the set {"a","b"} is written as count 2, then "a", then "b".
		buf.m_130130_(msg.borrowed.size());
		for (String b : msg.borrowed) {
			buf.m_130070_(b);
		}
	}

	public static PlayerHostPacket decode(FriendlyByteBuf buf) {
		UUID playerId = buf.m_130259_();
		String technique = buf.m_130277_();
		int n = buf.m_130242_();
		Set<String> borrowed = new LinkedHashSet<>();
		for (int i = 0; i < n; i++) {
			borrowed.add(buf.m_130277_());
		}
		return new PlayerHostPacket(playerId, technique, borrowed);
	}

	public static void handle(PlayerHostPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
		NetworkEvent.Context ctx = ctxSupplier.get();
		ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
			// Both calls run together inside the same queued task, so the host technique and
			// borrowed set for this player are updated in one step on the client main thread.
			ClientBrainTransplantState.setHostOf(msg.playerId, msg.technique);
			ClientBrainTransplantState.setBorrowedBy(msg.playerId, msg.borrowed);
		}));
		ctx.setPacketHandled(true);
	}
}
