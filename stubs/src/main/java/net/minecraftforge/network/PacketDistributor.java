// Stand-in for Forge's PacketDistributor: picks the players a server-to-client packet goes to.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>((d, p) -> List.of(p.get()));
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>((d, v) -> {
        MinecraftServer server = standin.Host.server();
        // With no server running, this stub's ALL yields no players, whereas Forge's ALL reads the
        // server's player list with no such check.
        return server == null ? List.of() : new ArrayList<>(server.m_6846_().m_11314_());
    });
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>((d, e) -> tracking(e.get()));

    private final BiFunction<PacketDistributor<T>, Supplier<T>, List<ServerPlayer>> recipients;

    public PacketDistributor(BiFunction<PacketDistributor<T>, Supplier<T>, List<ServerPlayer>> recipients) { this.recipients = recipients; }

    /** Players tracking an entity: here every player in the entity's level (the one-JVM world has no view-distance cut). */
    private static List<ServerPlayer> tracking(Entity entity) {
        List<ServerPlayer> out = new ArrayList<>();
        for (Player p : entity.m_9236_().m_6907_())
            if (p instanceof ServerPlayer sp && p != entity) out.add(sp);
        return out;
    }

    /**
     * Recipients are recomputed at each players() call, whereas Forge's PacketTarget holds a
     * packet sender instead of a player list.
     */
    public PacketTarget with(Supplier<T> input) { return new PacketTarget(() -> recipients.apply(this, input), NetworkDirection.PLAY_TO_CLIENT); }

    public PacketTarget noArg() { return new PacketTarget(() -> recipients.apply(this, null), NetworkDirection.PLAY_TO_CLIENT); }

    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;
        private final NetworkDirection direction;

        public PacketTarget(Supplier<List<ServerPlayer>> players, NetworkDirection direction) {
            this.players = players;
            this.direction = direction;
        }

        public List<ServerPlayer> players() { return players.get(); }

        public NetworkDirection getDirection() { return direction; }
    }
}
