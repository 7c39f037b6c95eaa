/*
 * When a player's AbilityToCast is 29 and that ability is locked under Shrine, runs
 * AbilityTicks4Procedure.execute a second time inside a named ProcedureScope and cancels the outer
 * call. The nested call re-enters the head hook, and ProcedureScope.isInnerPass(SCOPE) tells the
 * two passes apart. On the inner pass the hook applies the Shrine disguise through applyAsInScope
 * and then lets the original body run.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.BrainTransplantDisguise;
import com.qualatro.braintransplant.BrainTransplantPlayerState;
import com.qualatro.braintransplant.ProcedureScope;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.AbilityTicks4Procedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * For a locked Divine Flame cast, re-runs AbilityTicks4Procedure inside its own scope
 * and disguises the caster as Shrine during that inner pass.
 */
@Mixin(value = AbilityTicks4Procedure.class, remap = false, priority = 100)
public class AbilityTicks4ProcedureMixin {
    private static final double DIVINE_FLAME_ABILITY_ID = 29.0D;
    private static final String SCOPE = "cursedfate_brain_transplant:ability_ticks_4_procedure";

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void cursedfatebraintransplant$shrineForLockedDivineFlame(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        // On the inner pass the hook never cancels, so the tick body runs exactly once. Entities
        // that are not locked casters are passed through untouched.
        if (ProcedureScope.isInnerPass(SCOPE)) {
            if (cursedfatebraintransplant$isLockedDivineFlame(entity)) {
                BrainTransplantDisguise.applyAsInScope(entity, "Shrine");
            }
            return;
        }
        // Other entities never enter the scope; returning without cancelling lets the original
        // tick run as usual.
        if (!cursedfatebraintransplant$isLockedDivineFlame(entity))
            return;
        // The nested call comes back into this hook and takes the inner-pass branch. Cancelling
        // afterwards stops the outer body from running a second time.
        ProcedureScope.run(SCOPE, () -> AbilityTicks4Procedure.execute(world, x, y, z, entity));
        ci.cancel();
    }

    /**
     * True only for a Player whose capability is present, whose AbilityToCast is exactly 29.0, and
     * whose lock check under "Shrine" passes. A missing capability gives false.
     */
    private static boolean cursedfatebraintransplant$isLockedDivineFlame(Entity entity) {
        if (!(entity instanceof Player player))
            return false;
        CursedfateModVariables.PlayerVariables v = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        return v != null && v.AbilityToCast == DIVINE_FLAME_ABILITY_ID
                && BrainTransplantPlayerState.isAbilityLocked(player, "Shrine", DIVINE_FLAME_ABILITY_ID);
    }
}
