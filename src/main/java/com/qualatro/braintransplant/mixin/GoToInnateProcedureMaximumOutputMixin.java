/*
 * After GoToInnateProcedure.execute finishes, rewrites the six ability menu description fields of
 * the entity's player variables through MaximumOutputNaming.withTechniqueSuffix, using the Maximum
 * Output prefix and the entity's current Technique. The new values come from a first capability
 * read and are compared with the stored ones. Only when at least one differs are they written back
 * through a second capability lookup and synced.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.MaximumOutputNaming;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.GoToInnateProcedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GoToInnateProcedure.class, remap = false)
public class GoToInnateProcedureMaximumOutputMixin {

    /**
     * Starts with the § formatting code b and is passed unchanged to every withTechniqueSuffix
     * call.
     */
    private static final String PREFIX = "\u00a7bMaximum Output";

    /**
     * A RETURN injection runs after the original body, so it sees the descriptions the procedure
     * just set.
     */
    @Inject(method = "execute", at = @At("RETURN"))
    private static void cursedfatebraintransplant$suffixMaximumOutputName(LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (entity == null) {
            return;
        }

        CursedfateModVariables.PlayerVariables pv = entity
                .getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
        // Without player variables, or with an empty Technique, the descriptions stay as the
        // procedure left them.
        if (pv == null || pv.Technique.isEmpty()) {
            return;
        }

        // All six results are computed before any field is written, so the comparison below is
        // made against the unmodified values.
        String suffixed1 = MaximumOutputNaming.withTechniqueSuffix(pv.AbilityMenuDescribsion1, PREFIX, pv.Technique);
        String suffixed2 = MaximumOutputNaming.withTechniqueSuffix(pv.AbilityMenuDescribsion2, PREFIX, pv.Technique);
        String suffixed3 = MaximumOutputNaming.withTechniqueSuffix(pv.AbilityMenuDescribsion3, PREFIX, pv.Technique);
        String suffixed4 = MaximumOutputNaming.withTechniqueSuffix(pv.AbilityMenuDescribsion4, PREFIX, pv.Technique);
        String suffixed5 = MaximumOutputNaming.withTechniqueSuffix(pv.AbilityMenuDescribsion5, PREFIX, pv.Technique);
        String suffixed6 = MaximumOutputNaming.withTechniqueSuffix(pv.AbilityMenuDescribsion6, PREFIX, pv.Technique);

        // When every result equals its stored field the method stops here, and no sync is sent for
        // the entity.
        boolean changed = !suffixed1.equals(pv.AbilityMenuDescribsion1)
                || !suffixed2.equals(pv.AbilityMenuDescribsion2)
                || !suffixed3.equals(pv.AbilityMenuDescribsion3)
                || !suffixed4.equals(pv.AbilityMenuDescribsion4)
                || !suffixed5.equals(pv.AbilityMenuDescribsion5)
                || !suffixed6.equals(pv.AbilityMenuDescribsion6);
        if (!changed) {
            return;
        }

        entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(playerVariables -> {
            playerVariables.AbilityMenuDescribsion1 = suffixed1;
            playerVariables.AbilityMenuDescribsion2 = suffixed2;
            playerVariables.AbilityMenuDescribsion3 = suffixed3;
            playerVariables.AbilityMenuDescribsion4 = suffixed4;
            playerVariables.AbilityMenuDescribsion5 = suffixed5;
            playerVariables.AbilityMenuDescribsion6 = suffixed6;
            // Sync runs after all six fields are set, so one sync carries every change.
            playerVariables.syncPlayerVariables(entity);
        });
    }
}
