/*
 * Lengthens ability cooldowns for Brain Transplant players casting from a puppet body, with a
 * further increase when the puppet was entered while the copy carrier slot was held. recordEntry
 * stores that fact in the persisted compound. scale and scaleLeavingBody read it to multiply
 * cooldowns, and clearEntry removes it once the puppet is left.
 */
package com.qualatro.braintransplant;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Cooldowns are longer for abilities cast from a puppet body.
 */
public final class PuppetBodyCooldown {

    /** 20 percent longer cooldowns from a puppet body. */
    private static final double PUPPET_BODY_INCREASE = 0.2;

    /**
     * Extra increase when the puppet was entered through the copy carrier slot.
     */
    private static final double ENTERED_THROUGH_COPY_INCREASE = 0.1;

    private static final String ENTERED_THROUGH_COPY_KEY = "cursedfate_brain_transplant_puppet_entered_through_copy";

    private PuppetBodyCooldown() {}

    /**
     * Scales a cooldown when the player is in Mechamaru form.
     */
    public static double scale(Entity entity, double cooldown) {
        // Non-player entities, and players not in Mechamaru form, keep the cooldown unchanged.
        if (!(entity instanceof Player player)) return cooldown;
        CursedfateModVariables.PlayerVariables pv = playerVariablesOf(player);
        if (pv == null || !pv.InMechamaruForm) return cooldown;
        return scaleCastFromBody(player, cooldown);
    }

    /**
     * Scales a cooldown cast while leaving the body, without checking the form.
     */
    public static double scaleLeavingBody(Entity entity, double cooldown) {
        if (!(entity instanceof Player player)) return cooldown;
        return scaleCastFromBody(player, cooldown);
    }

    /**
     * Shared scaling, applied only to Brain Transplant users.
     */
    private static double scaleCastFromBody(Player player, double cooldown) {
        if (!BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player))) return cooldown;
        double increase = PUPPET_BODY_INCREASE;
        CompoundTag tag = persisted(player);
        if (tag.m_128471_(ENTERED_THROUGH_COPY_KEY)) increase += ENTERED_THROUGH_COPY_INCREASE;
        // Example: a cooldown of 10 becomes 10 × 1.2 = 12, or 10 × 1.3 = 13 when the puppet was
        // entered through the copy slot.
        return cooldown * (1.0 + increase);
    }

    /**
     * Records whether the puppet was entered with the copy carrier slot held.
     */
    public static void recordEntry(Entity entity) {
        if (!(entity instanceof Player player)) return;
        CursedfateModVariables.PlayerVariables pv = playerVariablesOf(player);
        if (pv == null || !pv.InMechamaruForm) return;
        int copyCarrierSlot = BrainTransplantPlayerState.getCopyCarrierSlot(player);
        // AbilityNumHeld is cut to an int before the comparison. A carrier slot of 0 means there
        // is none, so it never counts. Every other case removes the note, so a stale true does not
        // carry over.
        if (copyCarrierSlot != 0 && (int) pv.AbilityNumHeld == copyCarrierSlot) persisted(player).m_128379_(ENTERED_THROUGH_COPY_KEY, true);
        else persisted(player).m_128473_(ENTERED_THROUGH_COPY_KEY);
    }

    /** Clear the copy-entry note once the puppet is left. */
    public static void clearEntry(Player player) {
        // MechamaruHotbarSwap calls this on exit and on discard.
        persisted(player).m_128473_(ENTERED_THROUGH_COPY_KEY);
    }

    private static CursedfateModVariables.PlayerVariables playerVariablesOf(Player player) {
        return player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }

    private static CompoundTag persisted(Player player) {
        CompoundTag root = player.getPersistentData();
        // An empty PlayerPersisted compound is attached first, so the compound returned is the
        // stored one and writes to it persist.
        if (!root.m_128441_(Player.PERSISTED_NBT_TAG)) root.m_128365_(Player.PERSISTED_NBT_TAG, new CompoundTag());
        return root.m_128469_(Player.PERSISTED_NBT_TAG);
    }
}
