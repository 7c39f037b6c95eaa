/*
 * Wraps every player's AbilityTicksProcedure tick in a named ProcedureScope. The head hook
 * re-invokes execute inside ProcedureScope.run and cancels the outer call. On the nested inner
 * pass it opens the addon scopes before the original body runs: maximum output (with its restore
 * deferred), the disguise and damage mastery. Two hooks around the AbilityTicks3Procedure.execute
 * call open and close a separate entry that lends NewShadowStyle for Simple Domain casts by
 * players who have that technique through the Kusakabe compat. Players whose AbilityToCast is 9001
 * skip all of this except maximum output.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.addonpatcher.AddonAbilityCastTranslator;
import com.qualatro.braintransplant.BrainTransplantAddon;
import com.qualatro.braintransplant.BrainTransplantDisguise;
import com.qualatro.braintransplant.ClientBrainTransplantState;
import com.qualatro.braintransplant.DamageMastery;
import com.qualatro.braintransplant.MaximumOutputScope;
import com.qualatro.braintransplant.ProcedureScope;
import com.qualatro.braintransplant.compat.KusakabeDirectAbilityCompat;
import com.qualatro.braintransplant.compat.OptionalCompat;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.AbilityTicksProcedure;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AbilityTicksProcedure.class, remap = false, priority = 100)
public class AbilityTicksProcedureMixin {
    private static final String SCOPE = "cursedfate_brain_transplant:ability_ticks_procedure";
    private static final String SIMPLE_DOMAIN_ENTRY = "cursedfate_brain_transplant:ability_ticks_3_simple_domain";
    /**
     * Both Simple Domain hooks target this same descriptor, so the open and the close bracket the
     * same call.
     */
    private static final String ABILITY_TICKS_3_EXECUTE = "Lcursedfate/procedures/AbilityTicks3Procedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V";
    /**
     * Compared with AbilityToCast. A set SimpleDomainTry flag also counts as a Simple Domain cast.
     */
    private static final double SIMPLE_DOMAIN_ABILITY_ID = 14.0D;
    private static final String NEW_SHADOW_STYLE = "NewShadowStyle";

    /**
     * Re-runs a player's tick inside {@link #SCOPE} so the inner pass can open the
     * addon scopes; the outer call is cancelled.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void cursedfatebraintransplant$scopeTick(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        // Non-player entities skip the scope entirely and run the original tick directly.
        if (!(entity instanceof Player))
            return;
        if (ProcedureScope.isInnerPass(SCOPE)) {
            cursedfatebraintransplant$openScopes(entity);
            return;
        }
        // The nested call returns to this hook and takes the inner-pass branch. Cancelling stops
        // the outer body, so the tick body runs once.
        ProcedureScope.run(SCOPE, () -> AbilityTicksProcedure.execute(world, x, y, z, entity));
        ci.cancel();
    }

    /**
     * Lends NewShadowStyle only around {@code AbilityTicks3Procedure.execute} for a
     * Simple Domain cast; the scope is closed right after that call.
     */
    @Inject(method = "execute", at = @At(value = "INVOKE", target = ABILITY_TICKS_3_EXECUTE))
    private static void cursedfatebraintransplant$newShadowStyleForSimpleDomain(
            LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        // For a player the outer call is cancelled at the head, so this hook only reaches the
        // apply step during the inner pass. By then openScopes has already applied the general
        // disguise.
        if (!(entity instanceof Player) || cursedfatebraintransplant$isCastingHijackItself(entity)
                || !cursedfatebraintransplant$isSimpleDomainNssRelevant(entity))
            return;
        BrainTransplantDisguise.applyAsInScope(SIMPLE_DOMAIN_ENTRY, entity, NEW_SHADOW_STYLE);
    }

    /**
     * Closes the entry whether or not the hook above opened it. It does not run if
     * AbilityTicks3Procedure.execute throws.
     */
    @Inject(method = "execute", at = @At(value = "INVOKE", target = ABILITY_TICKS_3_EXECUTE, shift = At.Shift.AFTER))
    private static void cursedfatebraintransplant$endNewShadowStyleForSimpleDomain(
            LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        ProcedureScope.close(SIMPLE_DOMAIN_ENTRY);
    }

    /**
     * Called only on the inner pass, before the original body runs.
     */
    private static void cursedfatebraintransplant$openScopes(Entity entity) {
        // Maximum output is skipped while the addon cast translator handles this player.
        if (!AddonAbilityCastTranslator.isActivelyTranslating(entity.m_20148_())) {
            MaximumOutputScope.apply(entity);
            // The restore is queued with ProcedureScope.defer rather than called here, so the
            // raised output stays in effect for the tick body that follows.
            ProcedureScope.defer(() -> MaximumOutputScope.restore(entity));
        }

        // A player whose AbilityToCast is 9001 keeps maximum output but gets no Kusakabe note,
        // disguise or damage mastery.
        if (cursedfatebraintransplant$isCastingHijackItself(entity))
            return;
        // Note a Simple Domain cast with the Kusakabe compat.
        if (entity instanceof ServerPlayer && cursedfatebraintransplant$isSimpleDomainNssRelevant(entity)) {
            OptionalCompat.run(OptionalCompat.KUSAKABE,
                    () -> KusakabeDirectAbilityCompat.noteSimpleDomainCast(entity));
        }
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

    /**
     * Needs a Player with a present capability who is either casting id 14 or has SimpleDomainTry
     * set. For example, AbilityToCast 3 with SimpleDomainTry true still qualifies.
     */
    private static boolean cursedfatebraintransplant$isSimpleDomainNssRelevant(Entity entity) {
        if (!(entity instanceof Player player))
            return false;
        CursedfateModVariables.PlayerVariables v = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (v == null || (v.AbilityToCast != SIMPLE_DOMAIN_ABILITY_ID && !v.SimpleDomainTry))
            return false;

        // On the server the Kusakabe compat is asked directly, with false passed as the default
        // value for OptionalCompat.call.
        if (entity instanceof ServerPlayer) {
            return OptionalCompat.call(OptionalCompat.KUSAKABE,
                    () -> KusakabeDirectAbilityCompat.hasNewShadowStyle(player), false);
        }
        // Client side: rely on the synced client state for the borrowed technique.
        return OptionalCompat.active(OptionalCompat.KUSAKABE)
                && ClientBrainTransplantState.borrowsTechnique(player, NEW_SHADOW_STYLE);
    }
}
