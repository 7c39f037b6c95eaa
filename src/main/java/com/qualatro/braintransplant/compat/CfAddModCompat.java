/*
 * cfaddmod hook for Brain Transplant users at the technique weight cap (Information Overload).
 * MeditationRegenPenaltyMixin already cuts the regen MeditationHandler gives, inside the handler,
 * through NaturalRegenWeightPenalty. Where that optional mixin could not be applied,
 * applyWeightCapMeditationPenalty, run at the end of each server tick, cuts the same 40% from the
 * cursed energy a meditating player gained since its previous run.
 */
package com.qualatro.braintransplant.compat;

import com.skala.cfaddmod.event.handlers.MeditationHandler;

import cursedfate.network.CursedfateModVariables;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;

/** Optional cfaddmod integration: the meditation regen penalty at the weight cap. */
public final class CfAddModCompat {
    private static final double REGEN_REDUCTION_FRACTION = 0.4d;

    /** Whether MeditationRegenPenaltyMixin's handlers were merged into MeditationHandler. */
    private static final boolean MIXIN_APPLIED = Arrays.stream(MeditationHandler.class.getDeclaredMethods())
            .anyMatch(method -> method.getName().contains("cursedfatebraintransplant$applyPenalty"));

    /** Cursed energy seen at each player's previous run. */
    private static final Map<UUID, Double> LAST_ENERGY = new ConcurrentHashMap<>();

    private CfAddModCompat() {
    }

    public static void applyWeightCapMeditationPenalty(Player player, CursedfateModVariables.PlayerVariables pv) {
        Double last = LAST_ENERGY.put(player.m_20148_(), pv.CursedEnegry);
        // With the mixin in place the gain was already cut inside the handler.
        if (MIXIN_APPLIED || last == null || !MeditationHandler.isMeditating(player)) return;
        double gain = pv.CursedEnegry - last;
        if (gain <= 0.0d) return;
        pv.CursedEnegry = last + gain * (1.0d - REGEN_REDUCTION_FRACTION);
        LAST_ENERGY.put(player.m_20148_(), pv.CursedEnegry);
        pv.syncPlayerVariables(player);
    }
}
