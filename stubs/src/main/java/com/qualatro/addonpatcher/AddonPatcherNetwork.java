// Replacement for the addonpatcher library's network: tells a client its player's stable (undisguised) technique.
package com.qualatro.addonpatcher;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

final class AddonPatcherNetwork {
    private static final String VERSION = "1";
    static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("addonpatcher", "main"), () -> VERSION, VERSION::equals, VERSION::equals);

    static {
        CHANNEL.registerMessage(0, StableTechnique.class, StableTechnique::encode, StableTechnique::decode,
                StableTechnique::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    private AddonPatcherNetwork() {}

    /** Creates the channel (class initialisation) while mods are constructed. */
    static void init() {}

    record StableTechnique(UUID player, String technique) {
        static void encode(StableTechnique msg, FriendlyByteBuf buf) {
            buf.m_130077_(msg.player());
            buf.m_130070_(msg.technique());
        }

        static StableTechnique decode(FriendlyByteBuf buf) {
            return new StableTechnique(buf.m_130259_(), buf.m_130277_());
        }

        static void handle(StableTechnique msg, Supplier<NetworkEvent.Context> context) {
            context.get().enqueueWork(() -> ClientStableTechnique.receive(msg.player(), msg.technique()));
            context.get().setPacketHandled(true);
        }
    }

    static void sendStable(ServerPlayer player, String technique) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new StableTechnique(player.m_20148_(), technique));
    }
}
