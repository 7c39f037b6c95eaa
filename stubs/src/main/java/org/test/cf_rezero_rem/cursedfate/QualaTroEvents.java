// Stand-in for the oni addon's event handler: its abilities, the held Human Shield, Oni Mode (its Maximum Output) and their upkeep.
package org.test.cf_rezero_rem.cursedfate;

import cursedfate.network.CursedfateModVariables;
import cursedfate.network.CursedfateModVariables.PlayerVariables;
import cursedfate.procedures.AbilityCooldownSetProcedure;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.test.cf_rezero_rem.Config;

public class QualaTroEvents {
    public static final int HUMAN_SHIELD = 114, ONI_MODE = 118;
    private static final int ONI_MODE_TICKS = 400;
    /** Players in Oni Mode, with the ticks it has left. */
    private final Map<UUID, Object> oniModeActions = new HashMap<>();
    /** Held abilities per player, forgotten once no ability key is held. */
    private final Map<UUID, Set<Integer>> activeAbilityIds = new HashMap<>();

    private static boolean isBlueOniTechnique(PlayerVariables pv) {
        return Config.techniqueName.equals(pv.Technique);
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer sp)) return;
        PlayerVariables pv = sp.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv == null) return;
        if (!isBlueOniTechnique(pv)) {
            // Not (or no longer) this technique: nothing of it may stay on.
            if (oniModeActions.containsKey(sp.m_20148_())) deactivateOniMode(sp, 0);
            activeAbilityIds.remove(sp.m_20148_());
            return;
        }
        processHumaShield(sp, pv);
        processOniMode(sp, pv);
        boolean held = false;
        for (int i = 1; i <= 11; i++) held |= PlayerVariables.flag(pv, "holdability" + i);
        if (!held) activeAbilityIds.remove(sp.m_20148_());
    }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (oniModeActions.containsKey(sp.m_20148_())) deactivateOniMode(sp, 0);
        activeAbilityIds.remove(sp.m_20148_());
    }

    /** One cast of ability id (113..118) by the player. */
    public void cast(ServerPlayer sp, int id) {
        PlayerVariables pv = sp.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv == null) return;
        float boost = oniModeActions.containsKey(sp.m_20148_()) ? 1.5F : 1.0F;
        LivingEntity target = nearest(sp, 6);
        switch (id) {
            case 113 -> {
                if (target != null) target.m_6469_(sp.m_269291_().m_269075_(sp), 9 * boost);
                AbilityCooldownSetProcedure.execute(sp.m_9236_(), sp, 4);
            }
            case HUMAN_SHIELD -> activeAbilityIds.computeIfAbsent(sp.m_20148_(), u -> new HashSet<>()).add(HUMAN_SHIELD);
            case 115 -> {
                for (LivingEntity e : sp.m_9236_().m_6443_(LivingEntity.class, sp.m_20191_().m_82400_(4), e -> e != sp && e.m_6084_())) {
                    e.m_6469_(sp.m_269291_().m_269075_(sp), 6 * boost);
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 2));
                }
                AbilityCooldownSetProcedure.execute(sp.m_9236_(), sp, 8);
            }
            case 116 -> {
                sp.m_5634_(6.0F);
                AbilityCooldownSetProcedure.execute(sp.m_9236_(), sp, 15);
            }
            case 117 -> {
                if (target != null) {
                    sp.m_6021_(target.m_20185_(), target.m_20186_(), target.m_20189_());
                    target.m_6469_(sp.m_269291_().m_269075_(sp), 7 * boost);
                }
                AbilityCooldownSetProcedure.execute(sp.m_9236_(), sp, 6);
            }
            case ONI_MODE -> {
                if (oniModeActions.containsKey(sp.m_20148_())) deactivateOniMode(sp, 20);
                else activateOniMode(sp, pv);
            }
            default -> { }
        }
    }

    private void activateOniMode(ServerPlayer sp, PlayerVariables pv) {
        oniModeActions.put(sp.m_20148_(), ONI_MODE_TICKS);
        pv.MaximumOutput = true;
        pv.syncPlayerVariables(sp);
        sp.m_5661_(Component.m_237113_("Oni Mode"), true);
    }

    /** While Human Shield is held: heavy guard (heavier from mastery 50), slow steps. */
    private void processHumaShield(ServerPlayer sp, PlayerVariables pv) {
        Set<Integer> held = activeAbilityIds.get(sp.m_20148_());
        if (held == null || !held.contains(HUMAN_SHIELD)) return;
        sp.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 5, pv.InnateMastery >= 50 ? 3 : 2, false, false));
        sp.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 1, false, false));
    }

    /** Oni Mode: strength and speed, paid for in cursed energy; ends when its time or the energy runs out. */
    private void processOniMode(ServerPlayer sp, PlayerVariables pv) {
        Object left = oniModeActions.get(sp.m_20148_());
        if (!(left instanceof Integer ticks)) return;
        sp.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 5, 1, false, false));
        sp.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 5, 0, false, false));
        pv.CursedEnegry = Math.max(0, pv.CursedEnegry - 0.2);
        if (ticks <= 1 || pv.CursedEnegry <= 0) deactivateOniMode(sp, 20);
        else oniModeActions.put(sp.m_20148_(), ticks - 1);
    }

    /** Ends Oni Mode; its hotbar slot then cools down for removeAfter seconds. */
    private void deactivateOniMode(ServerPlayer sp, double removeAfter) {
        oniModeActions.remove(sp.m_20148_());
        PlayerVariables pv = sp.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv == null) return;
        pv.MaximumOutput = false;
        for (int slot = 1; slot <= 22; slot++)
            if (PlayerVariables.num(pv, "AbilityNum" + slot) == ONI_MODE) PlayerVariables.set(pv, "abilitycooldown" + slot, removeAfter);
        pv.syncPlayerVariables(sp);
        sp.m_5661_(Component.m_237113_("Oni Mode ended"), true);
    }

    private static LivingEntity nearest(ServerPlayer sp, double range) {
        LivingEntity best = null;
        for (LivingEntity e : sp.m_9236_().m_6443_(LivingEntity.class, sp.m_20191_().m_82400_(range), e -> e != sp && e.m_6084_()))
            if (best == null || e.m_20280_(sp) < best.m_20280_(sp)) best = e;
        return best;
    }
}
