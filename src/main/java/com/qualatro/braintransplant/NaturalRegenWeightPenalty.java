package com.qualatro.braintransplant;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Reduces cursed-energy regeneration for Brain Transplant users under Information Overload.
 *
 * <p>{@link #captureBefore} records {@code CursedEnegry} before the tick and
 * {@link #applyPenaltyIfAtCap} runs after it; if the energy rose during the tick,
 * {@link #REGEN_REDUCTION_FRACTION} of the gain is removed.
 */
public final class NaturalRegenWeightPenalty {

    private static final double REGEN_REDUCTION_FRACTION = 0.4d;

    /**
     * Per thread, so each thread keeps its own reading between captureBefore and
     * applyPenaltyIfAtCap.
     */
    private static final ThreadLocal<Double> BEFORE_ENERGY = new ThreadLocal<>();

    private NaturalRegenWeightPenalty() {}

    public static void captureBefore(Entity entity) {
        entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .ifPresent(pv -> {
                    // Set only when the capability is present; otherwise nothing is stored and the
                    // apply step returns early.
                    BEFORE_ENERGY.set(pv.CursedEnegry);
                });
    }

    public static void applyPenaltyIfAtCap(Entity entity) {
        Double before = BEFORE_ENERGY.get();
        // Cleared before any check, so a reading never carries over into a later call.
        BEFORE_ENERGY.remove();
        if (before == null) return;
        if (!(entity instanceof Player player)) return;
        entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .ifPresent(pv -> {
                    if (!BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player))) return;
                    if (!player.m_21023_(ModEffects.INFORMATION_OVERLOAD.get())) return;
                    double delta = pv.CursedEnegry - before;
                    // Losses or no change are left untouched; only gains are reduced.
                    if (delta <= 0.0d) return;
                    // Keeps 60% of the gain: before 100, after 110 → delta 10 → 100 + 6 = 106.
                    pv.CursedEnegry = before + delta * (1.0d - REGEN_REDUCTION_FRACTION);
                    pv.syncPlayerVariables(player);
                });
    }
}
