// Stand-in for the puppet addon's tracker: which puppet each player is inside and where their own body was left.
package com.weakerthanman.mechamarurevivalcompat.puppet;

import com.weakerthanman.mechamarurevivalcompat.AtomicTransferHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class PuppetTracker {
    private record Control(String puppet, double[] body) {}

    private static final Map<UUID, Control> CONTROLLED = new HashMap<>();

    /** The UUID of the puppet the player is in, "" when in their own body. */
    public static String controlledPuppetUuid(ServerPlayer player) {
        Control c = CONTROLLED.get(player.m_20148_());
        return c == null ? "" : c.puppet();
    }

    public static void enter(ServerPlayer player, String puppet) {
        CONTROLLED.put(player.m_20148_(), new Control(puppet, new double[] {player.m_20185_(), player.m_20186_(), player.m_20189_()}));
    }

    public static void switchTo(ServerPlayer player, String puppet) {
        Control c = CONTROLLED.get(player.m_20148_());
        if (c != null) CONTROLLED.put(player.m_20148_(), new Control(puppet, c.body()));
    }

    /** Ends the control and gives the body's position, or null when the player was not in a puppet. */
    public static double[] leave(ServerPlayer player) {
        Control c = CONTROLLED.remove(player.m_20148_());
        return c == null ? null : c.body();
    }

    /** A destroyed puppet throws its controller back; a dying controller leaves the puppet. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            CONTROLLED.remove(sp.m_20148_());
            return;
        }
        String dead = event.getEntity().m_20149_();
        for (Map.Entry<UUID, Control> e : Map.copyOf(CONTROLLED).entrySet()) {
            if (!e.getValue().puppet().equals(dead)) continue;
            Player owner = event.getEntity().m_9236_().m_46003_(e.getKey());
            if (owner instanceof ServerPlayer sp) AtomicTransferHandler.handleMissingRequestedPuppet(sp, sp.m_9236_(), dead, true, false);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) { CONTROLLED.remove(event.getEntity().m_20148_()); }
}
