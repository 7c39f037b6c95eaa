/*
 * Wraps the Shrine ability procedure so that, for a player whose pending cast is a locked Shrine
 * ability with an id from 26 to 31, the procedure runs while the player is disguised as the
 * BrainTransplant technique. A HEAD hook applies the disguise and a RETURN hook re-runs the same
 * test and restores the player, so both hooks must stay on the same method and keep sharing one
 * predicate.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.BrainTransplantAddon;
import com.qualatro.braintransplant.BrainTransplantDisguise;
import com.qualatro.braintransplant.BrainTransplantPlayerState;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.ShirneAbilitesProcedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * When a player casts a locked Shrine ability in the shared range, the cast runs disguised as the
 * BrainTransplant technique and the disguise is removed once the procedure returns.
 */
@Mixin(value = ShirneAbilitesProcedure.class, remap = false)
public class ShirneAbilitesProcedureMixin {
    /**
     * Inclusive bounds on AbilityToCast: 26.0 and 31.0 pass the range test, while 25.5 and 31.5 do
     * not.
     */
    private static final double SHARED_ABILITY_MIN = 26.0;
    private static final double SHARED_ABILITY_MAX = 31.0;

    @Inject(method = "execute", at = @At("HEAD"))
    private static void cursedfatebraintransplant$shrineEquivalentForLockedCast(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (cursedfatebraintransplant$isLockedSharedAbility(entity))
            BrainTransplantDisguise.applyAs(entity, BrainTransplantAddon.TECHNIQUE_NAME);
    }

    @Inject(method = "execute", at = @At("RETURN"))
    private static void cursedfatebraintransplant$undisguise(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (cursedfatebraintransplant$isLockedSharedAbility(entity))
            BrainTransplantDisguise.restore(entity);
    }

    /**
     * Non-players and players without the variables capability fail early; a player with
     * AbilityToCast 28.0, for example, is in range and is then checked for a lock on ability 28.0
     * under Shrine.
     */
    private static boolean cursedfatebraintransplant$isLockedSharedAbility(Entity entity) {
        if (!(entity instanceof Player player))
            return false;
        CursedfateModVariables.PlayerVariables pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv == null)
            return false;
        double abilityId = pv.AbilityToCast;
        if (abilityId < SHARED_ABILITY_MIN || abilityId > SHARED_ABILITY_MAX)
            return false;
        return BrainTransplantPlayerState.isAbilityLocked(player, "Shrine", abilityId);
    }
}
