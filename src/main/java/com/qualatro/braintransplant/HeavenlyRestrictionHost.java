/*
 * Gives a Brain Transplant host with the Heavenly Restriction technique unlocked its stat changes,
 * each time onStatTicksReturn is called for a server player. isActive checks both technique
 * values; when it is true, applyHalfGradeBuffs and setModifier keep the grade-based attribute
 * modifiers in step, and the halving flag is stored in the player's persisted tag from
 * persisted(). When isActive is false, the same entry point removes the modifiers and clears that
 * flag.
 */
package com.qualatro.braintransplant;

import cursedfate.network.CursedfateModVariables;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * Brain Transplant host whose unlocked technique is Heavenly Restriction.
 *
 * While active, a grade 0..4 host gets extra attack damage, a grade 0..3 host in
 * combat mode gets extra movement speed, and a grade 0 host regenerates 1 HP every
 * 100 ticks. Speed, strength and regeneration effects are kept up each call. The
 * host's maximum cursed energy is halved on activation and again whenever
 * {@code TickFix} is 1.0, and current cursed energy is clamped to it.
 */
public final class HeavenlyRestrictionHost {
    public static final String TECHNIQUE = "Heavenly Restriction";

    // Persisted flag marking that the host's maximum cursed energy has been halved.
    private static final String HALVED_KEY = "cursedfate_brain_transplant_hr_max_halved";

    /**
     * Each call re-applies the effects for 15 ticks, so they persist only while calls keep coming
     * and run out soon after they stop.
     */
    private static final int EFFECT_TICKS = 15;

    private static final double HALF_STRENGTH_LEVEL_DAMAGE = 1.5;
    /**
     * With MULTIPLY_TOTAL the value is multiplied by 1 + 0.1, giving a 10% increase.
     */
    private static final double HALF_SPEED_LEVEL_FRACTION = 0.1;
    private static final int HALF_REGEN_INTERVAL_TICKS = 100;

    /**
     * Fixed IDs let setModifier find the modifier added on an earlier call instead of stacking new
     * ones.
     */
    private static final UUID HALF_STRENGTH_MODIFIER_ID = UUID.fromString("6f0c1a4e-2b7d-4c3e-9a1f-5d8e7b2c4a10");
    private static final UUID HALF_SPEED_MODIFIER_ID = UUID.fromString("6f0c1a4e-2b7d-4c3e-9a1f-5d8e7b2c4a11");

    private HeavenlyRestrictionHost() {
    }

    public static boolean isActive(Player player) {
        // Both the real (undisguised) technique and the unlocked technique must match; either
        // check failing counts as inactive.
        return BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player))
                && TECHNIQUE.equals(BrainTransplantPlayerState.getUnlockedTechnique(player));
    }

    /**
     * Non-server entities and players without the cursedfate capability are ignored.
     */
    public static void onStatTicksReturn(Entity entity) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        CursedfateModVariables.PlayerVariables vars = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
        if (vars == null) {
            return;
        }
        CompoundTag persisted = persisted(player);
        boolean alreadyHalved = persisted.m_128471_(HALVED_KEY);

        if (!isActive(player)) {
            // No longer a Heavenly Restriction host: clear the halved flag and drop the modifiers.
            if (alreadyHalved) {
                persisted.m_128473_(HALVED_KEY);
                // Runs only when the flag was set, so TickFix and the sync change once per
                // deactivation, not on every call.
                vars.TickFix = 100;
                vars.syncPlayerVariables(player);
            }
            // Removal runs on every inactive call and does nothing when the modifier is absent.
            setModifier(player, Attributes.f_22281_, HALF_STRENGTH_MODIFIER_ID, false, 0.0, AttributeModifier.Operation.ADDITION);
            setModifier(player, Attributes.f_22279_, HALF_SPEED_MODIFIER_ID, false, 0.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
            return;
        }

        applyHalfGradeBuffs(player, vars);

        boolean changed = false;
        // The flag stops repeated halving on later calls, but any call that sees TickFix equal to
        // 1 halves again. For example, a max of 1001 becomes Math.round(500.5) = 501.
        if (vars.TickFix == 1 || !alreadyHalved) {
            vars.CursedEnegryMax = Math.round(vars.CursedEnegryMax / 2.0);
            persisted.m_128379_(HALVED_KEY, true);
            changed = true;
        }
        // Current energy is clamped after the halving so it never stays above the new maximum.
        if (vars.CursedEnegry > vars.CursedEnegryMax) {
            vars.CursedEnegry = vars.CursedEnegryMax;
            changed = true;
        }
        // Syncing only on change avoids sending the variables to the client on every call.
        if (changed) {
            vars.syncPlayerVariables(player);
        }

        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, EFFECT_TICKS, 0, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, EFFECT_TICKS, 0, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, EFFECT_TICKS, 0, false, false));
    }

    private static void applyHalfGradeBuffs(ServerPlayer player, CursedfateModVariables.PlayerVariables vars) {
        // The grade is truncated to an int, so a negative grade gets none of these buffs.
        int grade = (int) vars.CurrentGrade;
        boolean strength = grade >= 0 && grade <= 4;
        boolean speed = vars.CombatMode && grade >= 0 && grade <= 3;
        boolean regen = grade == 0;

        setModifier(player, Attributes.f_22281_, HALF_STRENGTH_MODIFIER_ID, strength, HALF_STRENGTH_LEVEL_DAMAGE, AttributeModifier.Operation.ADDITION);
        setModifier(player, Attributes.f_22279_, HALF_SPEED_MODIFIER_ID, speed, HALF_SPEED_LEVEL_FRACTION, AttributeModifier.Operation.MULTIPLY_TOTAL);

        // Regeneration runs only on calls where f_19797_ is a multiple of 100 and the other player
        // checks pass.
        if (regen && player.f_19797_ % HALF_REGEN_INTERVAL_TICKS == 0 && player.m_6084_() && player.m_21223_() < player.m_21233_()) {
            player.m_5634_(1.0F);
        }
    }

    private static void setModifier(ServerPlayer player, Attribute attribute, UUID id, boolean present, double amount, AttributeModifier.Operation operation) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) {
            return;
        }
        // A modifier that already exists is left as is, so a changed amount reaches the player
        // only after it has been removed and added again.
        boolean has = instance.m_22111_(id) != null;
        if (present && !has) {
            instance.m_22118_(new AttributeModifier(id, "brain_transplant.hr_host_half", amount, operation));
        } else if (!present && has) {
            instance.m_22120_(id);
        }
    }

    private static CompoundTag persisted(Player player) {
        CompoundTag root = player.getPersistentData();
        CompoundTag persisted = root.m_128469_(Player.PERSISTED_NBT_TAG);
        // The child tag is read first and stored only if the root lacked it, so writes to a fresh
        // tag still end up saved.
        if (!root.m_128441_(Player.PERSISTED_NBT_TAG)) {
            root.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
        }
        return persisted;
    }
}
