/*
 * Sets up the one Forge SimpleChannel the addon uses and binds each message class to a numeric id,
 * together with its encoder, decoder, handler and the single direction it may travel. register
 * must run before any message is sent or received, because the channel only knows the classes
 * registered with it. Two messages go from client to server (opening the secondary menu and
 * toggling a lock). The rest push server state to clients.
 */
package com.qualatro.braintransplant.network;

import com.qualatro.braintransplant.BrainTransplantAddon;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class BrainTransplantNetwork {
	/**
	 * Both sides must report exactly this string. The equals checks passed on the next line refuse
	 * a peer that reports any other value, so this must change whenever a message layout changes.
	 */
	private static final String PROTOCOL_VERSION = "2";
	private static final Optional<NetworkDirection> TO_CLIENT = Optional.of(NetworkDirection.PLAY_TO_CLIENT);
	private static final Optional<NetworkDirection> TO_SERVER = Optional.of(NetworkDirection.PLAY_TO_SERVER);

	public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation(BrainTransplantAddon.MOD_ID, "main"), () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);

	private BrainTransplantNetwork() {
	}

	/**
	 * Each id is the discriminator written on the wire, so ids must stay unique and both sides
	 * must register the same class under the same id. Reusing or reordering a number makes one
	 * side decode bytes with the wrong class. The direction argument limits which way each message
	 * is accepted.
	 */
	public static void register() {
		CHANNEL.registerMessage(0, OpenSecondaryMenuPacket.class, OpenSecondaryMenuPacket::encode, OpenSecondaryMenuPacket::decode, OpenSecondaryMenuPacket::handle, TO_SERVER);
		CHANNEL.registerMessage(1, UnlockedTechniquePacket.class, UnlockedTechniquePacket::encode, UnlockedTechniquePacket::decode, UnlockedTechniquePacket::handle, TO_CLIENT);
		CHANNEL.registerMessage(2, LockedAbilitiesPacket.class, LockedAbilitiesPacket::encode, LockedAbilitiesPacket::decode, LockedAbilitiesPacket::handle, TO_CLIENT);
		CHANNEL.registerMessage(3, ToggleLockPacket.class, ToggleLockPacket::encode, ToggleLockPacket::decode, ToggleLockPacket::handle, TO_SERVER);
		CHANNEL.registerMessage(4, TechniqueWeightPacket.class, TechniqueWeightPacket::encode, TechniqueWeightPacket::decode, TechniqueWeightPacket::handle, TO_CLIENT);
		CHANNEL.registerMessage(5, DebugOverlayGameRulePacket.class, DebugOverlayGameRulePacket::encode, DebugOverlayGameRulePacket::decode, DebugOverlayGameRulePacket::handle, TO_CLIENT);
		CHANNEL.registerMessage(6, MaximumOutputOwnerPacket.class, MaximumOutputOwnerPacket::encode, MaximumOutputOwnerPacket::decode, MaximumOutputOwnerPacket::handle, TO_CLIENT);
		CHANNEL.registerMessage(7, HardcorePossessionDisguisePacket.class, HardcorePossessionDisguisePacket::encode, HardcorePossessionDisguisePacket::decode, HardcorePossessionDisguisePacket::handle, TO_CLIENT);
		CHANNEL.registerMessage(8, CorpseMarkPacket.class, CorpseMarkPacket::encode, CorpseMarkPacket::decode, CorpseMarkPacket::handle, TO_CLIENT);
		CHANNEL.registerMessage(9, PlayerHostPacket.class, PlayerHostPacket::encode, PlayerHostPacket::decode, PlayerHostPacket::handle, TO_CLIENT);
		CHANNEL.registerMessage(10, CorpseLookPacket.class, CorpseLookPacket::encode, CorpseLookPacket::decode, CorpseLookPacket::handle, TO_CLIENT);
	}
}
