/*
 * Rewrites the cooldown argument of each AbilityCooldownSetProcedure call inside the accessories
 * procedure by routing it through the shared hotbar multiplier helper.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.HotbarCooldownMultiplier;

import cursedfate.procedures.CurseAccsesoriesAbilitiesProcedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Scales the cooldown this procedure passes to
 * {@code AbilityCooldownSetProcedure.execute} with the {@code GROUP_A}
 * multiplier when ability 93 is the one being cast.
 */
@Mixin(value = CurseAccsesoriesAbilitiesProcedure.class, remap = false)
public class CurseAccsesoriesAbilitiesProcedureCooldownMixin {

    /**
     * index = 2 selects the third, double argument of the target call; the handler receives all
     * three arguments of that call, but its return value replaces only the cooldown.
     */
    @ModifyArg(method = "execute", at = @At(value = "INVOKE", target = "Lcursedfate/procedures/AbilityCooldownSetProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;D)V"), index = 2)
    private static double cursedfatebraintransplant$scaleCooldown(LevelAccessor world, Entity entity, double cooldown) {
        // The checked entity is the same one being passed to the cooldown call.
        return HotbarCooldownMultiplier.scaleIfAbility(entity, 93.0, HotbarCooldownMultiplier.GROUP_A, cooldown);
    }
}
