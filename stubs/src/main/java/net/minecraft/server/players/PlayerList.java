// Stand-in for Minecraft's PlayerList: online ServerPlayers, operators, join/leave with saved player data, respawn, broadcast chat.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class PlayerList {
    private final MinecraftServer server;
    private final File playerDataFolder;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();
    private final Map<UUID, CompoundTag> savedPlayers = new HashMap<>();

    public PlayerList(MinecraftServer server, File playerDataFolder) {
        this.server = server;
        this.playerDataFolder = playerDataFolder;
    }

    public MinecraftServer m_7873_() { return server; }
    public List<ServerPlayer> m_11314_() { return players; }
    public int m_11309_() { return players.size(); }

    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /**
     * Ops are kept as bare UUIDs with no permission level, unlike the game's op list entries.
     */
    public void op(GameProfile profile) { ops.add(profile.getId()); }
    public void m_5750_(GameProfile profile) { ops.remove(profile.getId()); }
    public boolean m_11303_(GameProfile profile) { return ops.contains(profile.getId()); }

    /** Logs a player in: loads their saved data (if they were here before), adds them to their level, tells everyone. */
    public void placeNewPlayer(ServerPlayer player) {
        CompoundTag saved = load(player.m_20148_());
        if (saved != null) player.m_20258_(saved);
        players.add(player);
        player.m_284548_().m_8834_(player);
        // Joined and left messages here are fixed English text; the game sends translatable ones.
        m_240416_(Component.m_237113_(player.m_36316_().getName() + " joined the game").m_130940_(ChatFormatting.YELLOW), false);
    }

    /** Logs a player out: saves their data, takes them out of the level, tells everyone left. */
    public void m_11286_(ServerPlayer player) {
        save(player);
        player.m_284548_().m_143261_(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        m_240416_(Component.m_237113_(player.m_36316_().getName() + " left the game").m_130940_(ChatFormatting.YELLOW), false);
    }

    /** Replaces a (dead) player by a fresh one with the same profile and entity id at the world spawn. */
    public ServerPlayer m_11236_(ServerPlayer old, boolean keepEverything) {
        players.remove(old);
        ServerLevel level = old.m_284548_();
        level.m_143261_(old, Entity.RemovalReason.DISCARDED);
        ServerPlayer fresh = new ServerPlayer(server, level, old.m_36316_());
        fresh.m_9015_(old, keepEverything);
        fresh.m_20234_(old.m_19879_());
        // Always respawns at (0.5, GROUND_Y, 0.5) in the level the player died in; the game uses
        // the player's respawn point or the world spawn, which may be in another dimension.
        fresh.m_7678_(0.5, Level.GROUND_Y, 0.5, 0.0F, 0.0F);
        players.add(fresh);
        level.m_8834_(fresh);
        return fresh;
    }

    public void m_240416_(Component message, boolean overlay) {
        for (ServerPlayer p : new ArrayList<>(players)) p.m_240418_(message, overlay);
    }

    public void m_11302_() {
        for (ServerPlayer p : players) save(p);
    }

    private void save(ServerPlayer player) {
        CompoundTag tag = player.m_20240_(new CompoundTag());
        savedPlayers.put(player.m_20148_(), tag);
        if (playerDataFolder == null) return;
        try {
            playerDataFolder.mkdirs();
            NbtIo.m_128955_(tag, new File(playerDataFolder, player.m_20149_() + ".dat"));
        } catch (IOException e) {
            // A failed write throws here, while the game logs a warning and carries on.
            throw new UncheckedIOException(e);
        }
    }

    private CompoundTag load(UUID id) {
        if (savedPlayers.containsKey(id)) return savedPlayers.get(id);
        if (playerDataFolder == null) return null;
        try {
            return NbtIo.m_128953_(new File(playerDataFolder, id + ".dat"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
