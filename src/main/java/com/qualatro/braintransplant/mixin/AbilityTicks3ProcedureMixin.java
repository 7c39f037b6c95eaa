/*
 * Re-routes AbilityTicks3Procedure for a Vessel player whose cast is a borrowed Dismantle or
 * Cleave. The outer HEAD call runs execute again inside ProcedureScope and then cancels itself.
 * The nested call reaches this hook again, recognises the inner pass, applies the BrainTransplant
 * disguise for that scope, and lets the native body run. Priority 100 is below Mixin's default of
 * 1000, which orders this hook relative to other mixins on the same method.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.BrainTransplantAddon;
import com.qualatro.braintransplant.BrainTransplantDisguise;
import com.qualatro.braintransplant.LockedAbilities;
import com.qualatro.braintransplant.ProcedureScope;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.AbilityTicks3Procedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Borrowed Shrine Dismantle (26) and Cleave (27) cast by a Vessel: the native procedure is
 * re-run inside a {@link ProcedureScope}, and in that inner pass the entity is disguised as
 * BrainTransplant. Every other cast passes through untouched.
 */
@Mixin(value = AbilityTicks3Procedure.class, remap = false, priority = 100)
public class AbilityTicks3ProcedureMixin {
    private static final double DISMANTLE_ABILITY_ID = 26.0;
    private static final double CLEAVE_ABILITY_ID = 27.0;
    private static final String VESSEL = "Vessel";
    private static final String SCOPE = "cursedfate_brain_transplant:ability_ticks_3_procedure";

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void cursedfatebraintransplant$requireTakeoverForLiveVessel(
            LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        // The inner pass returns without cancelling, so the native body runs exactly once, under
        // the disguise.
        if (ProcedureScope.isInnerPass(SCOPE)) {
            // Rechecked in the inner pass, so only a qualifying cast is disguised even inside the
            // scope.
            if (cursedfatebraintransplant$isLockedDismantleOrCleaveAsVessel(entity)) {
                BrainTransplantDisguise.applyAsInScope(entity, BrainTransplantAddon.TECHNIQUE_NAME);
            }
            return;
        }
        if (!cursedfatebraintransplant$isLockedDismantleOrCleaveAsVessel(entity)) {
            return;
        }
        // The outer call is cancelled after the scoped run, so the native body does not run a
        // second time without the disguise.
        ProcedureScope.run(SCOPE, () -> AbilityTicks3Procedure.execute(world, x, y, z, entity));
        ci.cancel();
    }

    private static boolean cursedfatebraintransplant$isLockedDismantleOrCleaveAsVessel(Entity entity) {
        if (entity instanceof Player player) {
            CursedfateModVariables.PlayerVariables pv = entity
                    .getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .orElse(null);
            if (pv == null || !VESSEL.equals(pv.Technique)) {
                return false;
            }
            // Ids 26 and 27 alone are not enough: LockedAbilities must also report the cast as
            // borrowed, otherwise the call runs natively.
            double abilityId = pv.AbilityToCast;
            return (abilityId == DISMANTLE_ABILITY_ID || abilityId == CLEAVE_ABILITY_ID)
                    && LockedAbilities.isBorrowedShrineCast(player, pv, abilityId);
        }
        return false;
    }
}
