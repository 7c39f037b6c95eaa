/*
 * Before each call from AbilitysProcedure.execute into ShirneAbilitesProcedure.execute, applies
 * the BrainTransplant disguise under the SHRINE_CALL_ENTRY scope. Right after the call it closes
 * that entry. The disguise is applied only when AbilityToCast lies between 26 and 31 inclusive and
 * LockedAbilities reports a borrowed Shrine cast; the close runs regardless.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.BrainTransplantAddon;
import com.qualatro.braintransplant.BrainTransplantDisguise;
import com.qualatro.braintransplant.LockedAbilities;
import com.qualatro.braintransplant.ProcedureScope;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.AbilitysProcedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AbilitysProcedure.class, remap = false)
public class AbilitysProcedureShrineMixin {
    private static final String SHRINE_ABILITIES_EXECUTE = "Lcursedfate/procedures/ShirneAbilitesProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V";
    /**
     * The bounds are inclusive: 26.0 and 31.0 pass, while 25.5 and 31.5 are rejected before
     * LockedAbilities is consulted.
     */
    private static final double SHARED_ABILITY_MIN = 26.0D;
    private static final double SHARED_ABILITY_MAX = 31.0D;
    private static final String SHRINE_CALL_ENTRY = "cursedfate_brain_transplant:shrine_abilities_call";

    @Inject(method = "execute", at = @At(value = "INVOKE", target = SHRINE_ABILITIES_EXECUTE))
    private static void cursedfatebraintransplant$shrineEquivalentForLockedCast(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (cursedfatebraintransplant$isLockedSharedAbility(entity))
            BrainTransplantDisguise.applyAsInScope(SHRINE_CALL_ENTRY, entity, BrainTransplantAddon.TECHNIQUE_NAME);
    }

    @Inject(method = "execute", at = @At(value = "INVOKE", target = SHRINE_ABILITIES_EXECUTE, shift = At.Shift.AFTER))
    private static void cursedfatebraintransplant$undisguise(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        // Closes even when the before-hook applied nothing. It does not run if the Shrine call
        // throws.
        ProcedureScope.close(SHRINE_CALL_ENTRY);
    }

    /**
     * False for non-players and when the capability is missing.
     */
    private static boolean cursedfatebraintransplant$isLockedSharedAbility(Entity entity) {
        if (!(entity instanceof Player player))
            return false;

        CursedfateModVariables.PlayerVariables v = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (v == null)
            return false;

        double id = v.AbilityToCast;
        if (id < SHARED_ABILITY_MIN || id > SHARED_ABILITY_MAX)
            return false;
        return LockedAbilities.isBorrowedShrineCast(player, v, id);
    }
}
