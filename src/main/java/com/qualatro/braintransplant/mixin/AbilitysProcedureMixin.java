/*
 * Runs each AbilitysProcedure cast inside a named ProcedureScope and ties CopyCastHandler's
 * pending copy casts to how that scoped cast ends. The head hook re-invokes execute through
 * ProcedureScope.run and cancels the outer call, while the nested call passes the head hook
 * untouched. Inside the body, right after the second getPlayerVariables call, a second hook may
 * refuse the cast. Otherwise it opens the maximum output, disguise and damage mastery scopes while
 * a scope is open.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.BrainTransplantAddon;
import com.qualatro.braintransplant.BrainTransplantDisguise;
import com.qualatro.braintransplant.CopyCastHandler;
import com.qualatro.braintransplant.DamageMastery;
import com.qualatro.braintransplant.MaximumOutputScope;
import com.qualatro.braintransplant.ProcedureScope;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.AbilitysProcedure;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AbilitysProcedure.class, remap = false, priority = 100)
public class AbilitysProcedureMixin {
    private static final String SCOPE = "cursedfate_brain_transplant:abilitys_procedure";

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void cursedfatebraintransplant$scopeCast(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        // A null entity skips the wrapping and runs the original cast directly.
        if (entity == null)
            return;
        // The nested call from ProcedureScope.run lands here and returns, so its body runs.
        if (ProcedureScope.isInnerPass(SCOPE))
            return;

        // If run throws, completed stays false and the finally forgets the pending copy cast. The
        // exception then continues upward, so cancel and fireIfPending are never reached.
        boolean completed = false;
        try {
            ProcedureScope.run(SCOPE, () -> AbilitysProcedure.execute(world, x, y, z, entity));
            completed = true;
        } finally {
            // The cast did not complete: drop any pending copy cast for this player.
            if (!completed && entity instanceof ServerPlayer caster)
                CopyCastHandler.forget(caster.m_20148_());
        }

        // Pending copy casts fire only after the scoped cast has finished.
        ci.cancel();
        // Runs on the outer call after the whole inner pass has returned. Cancel only marks the
        // callback, so the original body still does not run when this hook returns.
        if (entity instanceof ServerPlayer player)
            CopyCastHandler.fireIfPending(player);
    }

    /**
     * Lets {@link CopyCastHandler} refuse a carrier cast over the weight limit, then
     * opens the maximum output, disguise and damage mastery scopes.
     */
    @Inject(method = "execute", at = @At(
            value = "INVOKE",
            target = "Lcursedfate/procedures/AbilitysProcedure;getPlayerVariables(Lnet/minecraft/world/entity/Entity;)"
                    + "Lcursedfate/network/CursedfateModVariables$PlayerVariables;",
            ordinal = 1,
            shift = At.Shift.AFTER), cancellable = true)
    private static void cursedfatebraintransplant$scopeMaximumOutput(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        // The weight check runs whether or not a scope is open. Cancelling here ends the cast body
        // right after the second getPlayerVariables call.
        if (entity instanceof ServerPlayer carrier) {
            var carrierVars = carrier.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
            if (carrierVars != null && CopyCastHandler.refuseCarrierCastOverWeight(carrier, carrierVars)) {
                ci.cancel();
                return;
            }
        }
        // Without an open scope there is nothing to defer the restore onto, so no scopes are
        // applied.
        if (!ProcedureScope.isOpen())
            return;
        MaximumOutputScope.apply(entity);
        ProcedureScope.defer(() -> MaximumOutputScope.restore(entity));

        // A player whose AbilityToCast is 9001 keeps maximum output but gets no disguise or damage
        // mastery.
        if (cursedfatebraintransplant$isCastingHijackItself(entity))
            return;
        BrainTransplantDisguise.applyInScope(entity);
        DamageMastery.applyInScope(entity);
    }

    /**
     * True when the capability is present and AbilityToCast is exactly 9001.0. A missing
     * capability gives false.
     */
    private static boolean cursedfatebraintransplant$isCastingHijackItself(Entity entity) {
        CursedfateModVariables.PlayerVariables v = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        return v != null && v.AbilityToCast == BrainTransplantAddon.ABILITY_ID;
    }
}
