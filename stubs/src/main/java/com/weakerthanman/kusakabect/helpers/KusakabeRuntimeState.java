// Stand-in for the sword addon's per-player runtime state: named timers (stance, domain) counted down every tick; cleared on death.
package com.weakerthanman.kusakabect.helpers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class KusakabeRuntimeState {
    private static final Map<UUID, Map<String, Integer>> STATE = new HashMap<>();

    public static boolean hasAnyState(Player player) {
        Map<String, Integer> s = STATE.get(player.m_20148_());
        return s != null && !s.isEmpty();
    }

    public static void clearAll(Player player) { STATE.remove(player.m_20148_()); }

    public static void set(Player player, String key, int ticks) {
        STATE.computeIfAbsent(player.m_20148_(), id -> new HashMap<>()).put(key, ticks);
    }

    /** Ticks left on the timer, 0 when it is not running. */
    public static int get(Player player, String key) {
        Map<String, Integer> s = STATE.get(player.m_20148_());
        return s == null ? 0 : s.getOrDefault(key, 0);
    }

    public static void remove(Player player, String key) {
        Map<String, Integer> s = STATE.get(player.m_20148_());
        if (s != null) s.remove(key);
    }

    public static void tick(Player player) {
        Map<String, Integer> s = STATE.get(player.m_20148_());
        if (s == null) return;
        s.replaceAll((k, v) -> v - 1);
        s.values().removeIf(v -> v <= 0);
        if (s.isEmpty()) STATE.remove(player.m_20148_());
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof Player player) clearAll(player);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) { clearAll(event.getEntity()); }
}
