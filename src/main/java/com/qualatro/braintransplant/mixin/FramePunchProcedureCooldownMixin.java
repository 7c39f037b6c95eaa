/*
 * Scales the cooldown that FramePunchSkill.execute passes to Cooldowns.setCooldownForAbility,
 * using HotbarCooldownMultiplier with GROUP_A.
 */
package com.qualatro.braintransplant.mixin;

import com.bless.naoyaaddon.skills.FramePunchSkill;
import com.qualatro.braintransplant.HotbarCooldownMultiplier;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(value = FramePunchSkill.class, remap = false)
public class FramePunchProcedureCooldownMixin {

    /**
     * Index 2 selects the third argument, the cooldown. The handler receives all three arguments
     * of the call but returns only the replacement for that one, so the entity and ability id pass
     * through as they were.
     */
    @ModifyArg(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lcom/bless/naoyaaddon/skills/Cooldowns;setCooldownForAbility(Lnet/minecraft/world/entity/Entity;DD)V"),
            index = 2)
    private static double cursedfatebraintransplant$scaleCooldown(Entity entity, double abilityId, double cooldown) {
        return HotbarCooldownMultiplier.scale(entity, HotbarCooldownMultiplier.GROUP_A, cooldown);
    }
}
