/*
 * Carries no data, so encode writes nothing and decode only creates a new instance. Everything the
 * server needs comes from the connection that sent it, and the work runs on the server main
 * thread.
 */
package com.qualatro.braintransplant.network;

import com.qualatro.braintransplant.SecondaryMenuLogic;

import cursedfate.network.CursedfateModVariables;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

// Client asks the server to populate the secondary menu for the sending player.
public class OpenSecondaryMenuPacket {
	public static void encode(OpenSecondaryMenuPacket msg, FriendlyByteBuf buf) {
	}

	public static OpenSecondaryMenuPacket decode(FriendlyByteBuf buf) {
		return new OpenSecondaryMenuPacket();
	}

	public static void handle(OpenSecondaryMenuPacket msg, Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			// getSender is null when the message did not arrive from a player connection, so the
			// request is ignored.
			if (player == null)
				return;

			// The request is silently dropped if the player lacks the PlayerVariables capability
			// or is in Mechamaru form.
			CursedfateModVariables.PlayerVariables pv = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
			if (pv == null || pv.InMechamaruForm)
				return;

			SecondaryMenuLogic.populate(player);
		});
		context.setPacketHandled(true);
	}
}
