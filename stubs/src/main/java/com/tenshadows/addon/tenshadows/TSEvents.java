// Stand-in for the shadow addon's events: who has the technique, its shadow abilities, and clean-up when it is lost or on death.
package com.tenshadows.addon.tenshadows;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.AbilityCooldownSetProcedure;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class TSEvents {
    public static final String TECHNIQUE = "TenShadows";

    public static boolean hasTechnique(Player player) {
        return player != null && TECHNIQUE.equals(player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .map(pv -> pv.Technique).orElse(""));
    }

    public static void cast(ServerPlayer sp, int id) {
        if (!hasTechnique(sp)) return;
        LivingEntity target = nearest(sp, id == 115 ? 16 : 10);
        switch (id) {
            case 113 -> { if (target != null) target.m_6469_(sp.m_269291_().m_269075_(sp), Meguna.isActive(sp) ? 12 : 8); }
            case 114 -> { if (target != null) target.m_6021_(sp.m_20185_() + 1, sp.m_20186_(), sp.m_20189_()); }
            case 115 -> {
                if (target != null) {
                    double x = sp.m_20185_(), y = sp.m_20186_(), z = sp.m_20189_();
                    sp.m_6021_(target.m_20185_(), target.m_20186_(), target.m_20189_());
                    target.m_6021_(x, y, z);
                }
            }
            case 116 -> {
                var look = sp.m_20154_();
                sp.m_6021_(sp.m_20185_() + look.f_82479_ * 8, sp.m_20186_(), sp.m_20189_() + look.f_82481_ * 8);
            }
            default -> { return; }
        }
        AbilityCooldownSetProcedure.execute(sp.m_9236_(), sp, id == 116 ? 5 : 8);
    }

    /** Losing the technique ends Meguna mode and the innate domain. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer sp) || hasTechnique(sp)) return;
        if (Meguna.isActive(sp)) Meguna.toggleMode(sp);
        if (InnateDomain.inside(sp)) InnateDomain.leave(sp, "\u00a77Your shadows fade.");
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (Meguna.isActive(sp)) Meguna.toggleMode(sp);
        if (InnateDomain.inside(sp)) InnateDomain.leave(sp, "\u00a77Your innate domain collapses.");
        // The shadows let go of their fallen owner: every effect on them ends.
        sp.m_21219_();
    }

    private static LivingEntity nearest(ServerPlayer sp, double range) {
        LivingEntity best = null;
        for (LivingEntity e : sp.m_9236_().m_6443_(LivingEntity.class, sp.m_20191_().m_82400_(range), e -> e != sp && e.m_6084_()))
            if (best == null || e.m_20280_(sp) < best.m_20280_(sp)) best = e;
        return best;
    }
}
