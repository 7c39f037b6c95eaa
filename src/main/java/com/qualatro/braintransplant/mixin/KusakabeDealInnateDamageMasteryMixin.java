/*
 * Wraps KusakabeCombatHelper.dealInnateDamage so that casters accepted by DamageMastery.appliesTo
 * get DamageMastery.applyInScope before damage is dealt. The outer call repeats dealInnateDamage
 * inside a named ProcedureScope with the same caster, target and damage. The nested call applies
 * mastery and lets the original run.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.DamageMastery;
import com.qualatro.braintransplant.ProcedureScope;
import com.weakerthanman.kusakabect.helpers.KusakabeCombatHelper;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.weakerthanman.kusakabect.helpers.KusakabeCombatHelper", remap = false, priority = 100)
public class KusakabeDealInnateDamageMasteryMixin {

    private static final String SCOPE = "cursedfate_brain_transplant:kusakabe_deal_innate_damage";

    @Inject(method = "dealInnateDamage", at = @At("HEAD"), cancellable = true)
    private static void cursedfatebraintransplant$applyDamageMastery(Entity caster, LivingEntity target,
            double damage, CallbackInfo ci) {
        // The inner pass returns without cancelling, so the original dealInnateDamage body runs
        // exactly once, inside the scope.
        if (ProcedureScope.isInnerPass(SCOPE)) {
            DamageMastery.applyInScope(caster);
            return;
        }
        if (!DamageMastery.appliesTo(caster)) {
            return;
        }
        // Re-run the call inside the scope so the inner pass applies mastery.
        ProcedureScope.run(SCOPE, () -> KusakabeCombatHelper.dealInnateDamage(caster, target, damage));
        // Cancelled after the scoped call so the outer invocation does not deal the damage a
        // second time.
        ci.cancel();
    }
}
