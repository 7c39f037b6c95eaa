/*
 * Adjusts Cursed Fate's cooldown procedure at both ends of execute. At HEAD the cooldown argument
 * is rewritten before the native body reads it. At TAIL that argument is copied to every other
 * hotbar slot holding the same binding as the held slot. The TAIL hook sees the argument as
 * changed at HEAD, so a scaled LavaPalm cooldown is the value that gets mirrored.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.CopyHotbarBinding;
import com.qualatro.braintransplant.HotbarCooldownMultiplier;
import com.qualatro.braintransplant.LavaPalmStartCooldownContext;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.AbilityCooldownSetProcedure;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks the native cooldown-set procedure: scales the LavaPalm start cooldown by the Group B
 * hotbar factor, and mirrors a set cooldown onto every other hotbar slot bound to the same
 * ability.
 */
@Mixin(value = AbilityCooldownSetProcedure.class, remap = false)
public class AbilityCooldownSetProcedureMixin {
    /**
     * Scales the incoming cooldown by the Group B factor, but only for calls made while the
     * entity is the LavaPalm start caster; every other call passes through unchanged.
     */
    @ModifyVariable(method = "execute", at = @At("HEAD"), argsOnly = true)
    private static double cursedfatebraintransplant$scaleLavaPalmStartCooldown(double cooldown,
                                                                               LevelAccessor world, Entity entity) {
        // The context check comes first, so ordinary cooldown sets never reach the multiplier.
        if (!LavaPalmStartCooldownContext.isCaster(entity)) {
            return cooldown;
        }
        return HotbarCooldownMultiplier.scale(entity, HotbarCooldownMultiplier.GROUP_B, cooldown);
    }

    /**
     * Copies the cooldown just set for the held slot onto every other hotbar slot (1..22) bound
     * to the same ability id, then syncs if anything changed.
     */
    @Inject(method = "execute", at = @At("TAIL"))
    private static void cursedfatebraintransplant$mirrorCooldown(LevelAccessor world, Entity entity,
                                                                 double cooldown, CallbackInfo ci) {
        // Only server-side calls on a ServerPlayer mirror anything; client-side calls return at
        // once.
        if (world.m_5776_() || !(entity instanceof ServerPlayer sp)) return;
        // With NoCooldown on there is no cooldown to mirror.
        if (CursedfateModVariables.MapVariables.get(world).NoCooldown) return;
        CursedfateModVariables.PlayerVariables pv = sp.getCapability(
                CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv == null) return;

        // The held slot number is truncated to an int. Values outside 1..22 mean no hotbar slot
        // can be matched, so nothing is mirrored.
        int castSlot = (int) pv.AbilityNumHeld;
        if (castSlot < 1 || castSlot > CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS) return;
        double castBindId = cursedfatebraintransplant$readSlot(pv, castSlot);
        // A slot id of 0 or less, including the -1 returned for an unreadable field, has no
        // binding to mirror.
        if (castBindId <= 0) return;

        // Slot fields are accessed by reflection; a missing field reads as -1 / is skipped.
        boolean mirrored = false;
        for (int i = 1; i <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS; i++) {
            if (i == castSlot) continue;
            // Ids are compared as truncated ints. For example, if slots 3 and 7 both hold ability
            // 12 and slot 3 is held, slot 7 receives the same cooldown.
            if ((int) cursedfatebraintransplant$readSlot(pv, i) != (int) castBindId) continue;
            cursedfatebraintransplant$writeCooldown(pv, i, cooldown);
            mirrored = true;
        }
        // A single sync after the loop, and none when no other slot shares the binding.
        if (mirrored) pv.syncPlayerVariables(sp);
    }

    /**
     * The slots are separate numbered fields, so AbilityNum plus the index is read by name.
     */
    private static double cursedfatebraintransplant$readSlot(CursedfateModVariables.PlayerVariables pv, int i) {
        try {
            return (double) pv.getClass().getField("AbilityNum" + i).get(pv);
        } catch (ReflectiveOperationException e) {
            return -1;
        }
    }

    /**
     * The cooldown field name is lower case, unlike the AbilityNum fields.
     */
    private static void cursedfatebraintransplant$writeCooldown(CursedfateModVariables.PlayerVariables pv,
                                                                 int i, double value) {
        try {
            pv.getClass().getField("abilitycooldown" + i).set(pv, value);
        } catch (ReflectiveOperationException e) {
            // field missing — nothing to mirror
        }
    }
}
