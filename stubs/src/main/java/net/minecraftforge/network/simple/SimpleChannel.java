// Stand-in for Forge's SimpleChannel: indexed messages with encoder, decoder and handler, delivered in-process through FriendlyByteBuf.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleChannel.class);

    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {}

    private final ResourceLocation name;
    private final String version;
    private final boolean compatible;
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name, String version, Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        this.name = name;
        this.version = version;
        // Both ends of the local connection run this same code and report this same version.
        this.compatible = clientAcceptedVersions.test(version) && serverAcceptedVersions.test(version);
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        registerMessage(index, messageType, encoder, decoder, messageConsumer, Optional.empty());
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer,
            Optional<NetworkDirection> networkDirection) {
        if (byIndex.containsKey(index) || byType.containsKey(messageType))
            throw new IllegalArgumentException("Duplicate message " + index + " / " + messageType.getName() + " on channel " + name);
        Message<M> message = new Message<>(index, messageType, encoder, decoder, messageConsumer, networkDirection);
        byIndex.put(index, message);
        byType.put(messageType, message);
    }

    /** To each target player: the local player's client gets it at once; other players' clients are not in this JVM. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.players()) {
            if (standin.Host.isLocal(player)) {
                // Sent after a respawn the client has not seen yet: it arrives after the client's respawn, as on a connection.
                if (net.minecraft.client.Minecraft.getInstance().awaitsRespawn(player)) HELD.add(() -> deliver(message, target.getDirection(), null));
                else deliver(message, target.getDirection(), null);
            }
            else LOGGER.debug("Packet {} on {} to remote player {} dropped (no client here)", message.getClass().getSimpleName(), name, player);
        }
    }

    /** From the local client to the server, sent by the local player. */
    public <M> void sendToServer(M message) {
        MinecraftServer server = standin.Host.server();
        String local = standin.Host.localPlayerName();
        ServerPlayer sender = server == null || local == null ? null : server.m_6846_().m_11255_(local);
        if (sender == null) {
            LOGGER.warn("Packet {} on {} not sent: no local player connected", message.getClass().getSimpleName(), name);
            return;
        }
        // As in single player, the server handles it after the client's own work (see flushToServer).
        TO_SERVER.add(() -> deliver(message, NetworkDirection.PLAY_TO_SERVER, sender));
    }

    private static final java.util.ArrayDeque<Runnable> TO_SERVER = new java.util.ArrayDeque<>();
    private static final java.util.ArrayDeque<Runnable> HELD = new java.util.ArrayDeque<>();

    /** Delivers what was held for the local client until it took in the respawn (the client calls it then). */
    public static void deliverHeld() {
        while (!HELD.isEmpty()) HELD.poll().run();
    }

    /** Handles the messages the client sent to the server so far (the host calls it after each console line). */
    public static void flushToServer() {
        while (!TO_SERVER.isEmpty()) TO_SERVER.poll().run();
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        Message<M> sent = (Message<M>) byType.get(message.getClass());
        if (sent == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName());
        if (!compatible) {
            LOGGER.warn("Channel {} refuses its own version {}; packet dropped", name, version);
            return;
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        sent.encoder().accept(message, buf);
        Message<M> received = (Message<M>) byIndex.get(sent.index());
        M decoded = received.decoder().apply(buf);
        if (received.direction().isPresent() && received.direction().get() != direction) {
            LOGGER.error("Received invalid message {} on channel {} (direction {}, registered for {})",
                    received.type().getName(), name, direction, received.direction().get());
            return;
        }
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        received.handler().accept(decoded, () -> context);
    }
}
