// Stand-in for the meditation addon's handler: sneaking still for two seconds starts meditation, which regenerates cursed energy.
package com.skala.cfaddmod.event.handlers;

import cursedfate.network.CursedfateModVariables;
import cursedfate.network.CursedfateModVariables.PlayerVariables;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class MeditationHandler {
    public static final int SETTLE_TICKS = 40;
    /** Share of the maximum regained per meditating tick. */
    public static final double REGEN_FRACTION = 0.005;
    private static final String KEY = "CfAddModMeditation";

    public static boolean isMeditating(Player player) {
        return player.getPersistentData().m_128469_(KEY).m_128451_("Still") >= SETTLE_TICKS;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        if (event.phase != TickEvent.Phase.END || player.m_9236_().m_5776_()) return;
        if (!player.m_6144_()) {
            player.getPersistentData().m_128473_(KEY);
            return;
        }
        CompoundTag state = player.getPersistentData().m_128469_(KEY);
        double x = player.m_20185_(), y = player.m_20186_(), z = player.m_20189_();
        boolean still = x == state.m_128459_("X") && y == state.m_128459_("Y") && z == state.m_128459_("Z");
        state.m_128405_("Still", still ? state.m_128451_("Still") + 1 : 0);
        state.m_128347_("X", x);
        state.m_128347_("Y", y);
        state.m_128347_("Z", z);
        player.getPersistentData().m_128365_(KEY, state);
        if (!isMeditating(player)) return;
        PlayerVariables pv = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv == null || pv.CursedEnegry >= pv.CursedEnegryMax) return;
        pv.CursedEnegry = Math.min(pv.CursedEnegryMax, pv.CursedEnegry + pv.CursedEnegryMax * REGEN_FRACTION);
        pv.syncPlayerVariables(player);
    }
}
