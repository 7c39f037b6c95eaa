// Replacement for the addonpatcher library's ClientStableTechnique: the local player's technique without temporary swaps.
package com.qualatro.addonpatcher;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

/** Fed by the server (AddonPatcherNetwork) whenever the player's real technique changes. */
public final class ClientStableTechnique {
    private static UUID player;
    private static String technique;

    private ClientStableTechnique() {}

    static synchronized void receive(UUID playerId, String stable) {
        player = playerId;
        technique = stable;
    }

    /** Null when there is no local player or the server has not told it yet. */
    public static synchronized String get() {
        Player local = Minecraft.m_91087_().f_91074_;
        if (local == null || technique == null || !local.m_20148_().equals(player)) return null;
        return technique;
    }
}
