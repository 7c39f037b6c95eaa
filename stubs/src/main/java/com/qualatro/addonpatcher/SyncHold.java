// Replacement for the addonpatcher library's SyncHold: nested holds that defer PlayerVariables syncs of a player.
package com.qualatro.addonpatcher;

import cursedfate.network.CursedfateModVariables.PlayerVariables;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class SyncHold {
    private static final Map<UUID, Integer> DEPTH = new HashMap<>();
    /** Players whose sync was asked for while held. */
    private static final Set<UUID> PENDING = new HashSet<>();

    private SyncHold() {}

    public static synchronized void open(ServerPlayer player) {
        DEPTH.merge(player.m_20148_(), 1, Integer::sum);
    }

    public static synchronized void close(ServerPlayer player) {
        DEPTH.computeIfPresent(player.m_20148_(), (id, d) -> d > 1 ? d - 1 : null);
    }

    public static synchronized boolean isHeld(Entity entity) {
        return entity instanceof ServerPlayer && DEPTH.containsKey(entity.m_20148_());
    }

    /**
     * Called by PlayerVariables.syncPlayerVariables before sending: true (and the sync is remembered)
     * while a hold is open for that player, so the caller must not send now. A sync that goes out
     * first brings the client the player's real technique, if it changed.
     */
    public static boolean defer(Entity entity) {
        synchronized (SyncHold.class) {
            if (isHeld(entity)) {
                PENDING.add(entity.m_20148_());
                return true;
            }
        }
        if (entity instanceof ServerPlayer player)
            AddonAbilityCastTranslator.sendStable(player, TechniqueDisguiseStack.vars(player), false);
        return false;
    }

    /** Sends the deferred sync once no hold is left; does nothing while held or with nothing deferred. */
    public static void release(ServerPlayer player) {
        synchronized (SyncHold.class) {
            if (DEPTH.containsKey(player.m_20148_()) || !PENDING.remove(player.m_20148_())) return;
        }
        PlayerVariables pv = TechniqueDisguiseStack.vars(player);
        if (pv != null) pv.syncPlayerVariables(player);
    }

    /** Drops every hold and deferred sync of a player (logout). */
    static synchronized void forget(UUID id) {
        DEPTH.remove(id);
        PENDING.remove(id);
    }
}
