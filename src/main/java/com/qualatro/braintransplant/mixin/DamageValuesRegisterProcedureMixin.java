/*
 * Wraps DamageValuesRegisterProcedure.execute so that entities accepted by DamageMastery.appliesTo
 * get DamageMastery.applyInScope before the procedure body runs. The outer call re-enters execute
 * inside a named ProcedureScope. The nested call sees the inner pass, applies mastery and lets the
 * original body run once.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.DamageMastery;
import com.qualatro.braintransplant.ProcedureScope;

import cursedfate.procedures.DamageValuesRegisterProcedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = DamageValuesRegisterProcedure.class, remap = false, priority = 100)
public class DamageValuesRegisterProcedureMixin {

    private static final String SCOPE = "cursedfate_brain_transplant:damage_values_register_procedure";

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void cursedfatebraintransplant$applyDamageMastery(LevelAccessor world, Entity entity, CallbackInfo ci) {
        // Returning without cancelling is what lets the original body run on the inner pass.
        if (ProcedureScope.isInnerPass(SCOPE)) {
            DamageMastery.applyInScope(entity);
            return;
        }
        if (!DamageMastery.appliesTo(entity)) {
            return;
        }
        // Re-run the procedure inside the scope so the inner pass applies mastery.
        ProcedureScope.run(SCOPE, () -> DamageValuesRegisterProcedure.execute(world, entity));
        // Cancelled after the scoped run so the outer call does not execute the body a second
        // time.
        ci.cancel();
    }
}
