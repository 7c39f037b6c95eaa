/*
 * Extends PuppetTechniqueAccess to Brain Transplant players. Two helpers do the server-side tests.
 * A host has Puppet Manipulation as its unlocked technique, or already has it locked. A copier's
 * real technique is BrainTransplant, its active copy is Puppet Manipulation, and the server config
 * allows copies. Access and active-cast checks return true for these players, and the heavenly
 * restriction check returns true for an unlocked Puppet Manipulation base. Every hook only ever
 * forces true, so for all other players the original logic decides.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.BrainTransplantAddon;
import com.qualatro.braintransplant.BrainTransplantDisguise;
import com.qualatro.braintransplant.BrainTransplantPlayerState;
import com.qualatro.braintransplant.ClientBrainTransplantState;
import com.qualatro.braintransplant.MechamaruHotbarSwap;
import com.weakerthanman.mechamarurevivalcompat.PuppetTechniqueAccess;
import com.weakerthanman.mechamarurevivalcompat.config.MechamaruServerConfig;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PuppetTechniqueAccess.class, remap = false)
public class PuppetTechniqueAccessMixin {
    @Inject(method = "hasPuppetManipulationAccess(Lnet/minecraft/server/level/ServerPlayer;Lcursedfate/network/CursedfateModVariables$PlayerVariables;)Z",
            at = @At("HEAD"), cancellable = true)
    private static void cursedfatebraintransplant$hasAccess(
            ServerPlayer player, CursedfateModVariables.PlayerVariables cap, CallbackInfoReturnable<Boolean> cir) {
        // Passing either helper grants access; failing both leaves the original check running.
        if (cursedfatebraintransplant$isPuppetManipulationHost(player)
                || cursedfatebraintransplant$copiesPuppetManipulation(player)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "hasPuppetManipulationAccess(Lnet/minecraft/world/entity/Entity;Lcursedfate/network/CursedfateModVariables$PlayerVariables;)Z",
            at = @At("HEAD"), cancellable = true)
    private static void cursedfatebraintransplant$hasAccessOnClient(
            Entity entity, CursedfateModVariables.PlayerVariables cap, CallbackInfoReturnable<Boolean> cir) {
        if (!(entity instanceof Player player)) return;
        // ServerPlayer instances, and players failing m_9236_().m_5776_(), are left to the
        // original body.
        if (entity instanceof ServerPlayer || !player.m_9236_().m_5776_()) return;
        if (!ClientBrainTransplantState.isLocalBrainTransplant(player)) return;
        // The client answers from ClientBrainTransplantState: any locked Puppet Manipulation
        // grants access. There is no config check here, unlike the server copy path.
        if (ClientBrainTransplantState.isTechniqueLockedAnywhere(MechamaruHotbarSwap.PUPPET_TECHNIQUE)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "isActivePuppetManipulationCast(Lnet/minecraft/server/level/ServerPlayer;Lcursedfate/network/CursedfateModVariables$PlayerVariables;)Z",
            at = @At("HEAD"), cancellable = true)
    private static void cursedfatebraintransplant$isActiveCast(
            ServerPlayer player, CursedfateModVariables.PlayerVariables cap, CallbackInfoReturnable<Boolean> cir) {
        // Hosts always count as casting, whatever the cap says.
        if (cursedfatebraintransplant$isPuppetManipulationHost(player)) {
            cir.setReturnValue(true);
            return;
        }
        // A copier counts only when cap.AbilityToCast equals getLockedAbility(player, 6). For
        // example, a locked 12 with AbilityToCast 12 passes, while 13 does not. A null cap skips
        // this test.
        if (cap != null && cursedfatebraintransplant$copiesPuppetManipulation(player)
                && BrainTransplantPlayerState.getLockedAbility(player, BrainTransplantPlayerState.COPY_LOCK_SLOT) == cap.AbilityToCast) {
            cir.setReturnValue(true);
        }
    }

    private static boolean cursedfatebraintransplant$copiesPuppetManipulation(ServerPlayer player) {
        if (player == null) return false;
        // The cheap state checks run first; the config is read only when both match.
        if (!BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player))) return false;
        if (!MechamaruHotbarSwap.PUPPET_TECHNIQUE.equals(
                BrainTransplantPlayerState.getActiveCopyTechnique(player))) return false;
        try {
            return MechamaruServerConfig
                    .get(player.m_284548_()).allowCopiedPuppetManipulation();
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    @Inject(method = "shouldApplyHeavenlyRestriction(Lnet/minecraft/server/level/ServerPlayer;Lcursedfate/network/CursedfateModVariables$PlayerVariables;)Z",
            at = @At("HEAD"), cancellable = true)
    private static void cursedfatebraintransplant$shouldApplyHeavenlyRestriction(
            ServerPlayer player, CursedfateModVariables.PlayerVariables cap, CallbackInfoReturnable<Boolean> cir) {
        if (player == null) return;
        String base = BrainTransplantPlayerState.getUnlockedTechnique(player);
        // Only an unlocked base of Puppet Manipulation forces true. A player who merely copies it,
        // or only has it locked, keeps the original answer.
        if (MechamaruHotbarSwap.PUPPET_TECHNIQUE.equals(base)) {
            cir.setReturnValue(true);
        }
    }

    private static boolean cursedfatebraintransplant$isPuppetManipulationHost(ServerPlayer player) {
        if (player == null) return false;
        // An already-locked Puppet Manipulation also makes a host, with no config check, unlike
        // the copier path.
        if (MechamaruHotbarSwap.PUPPET_TECHNIQUE.equals(BrainTransplantPlayerState.getUnlockedTechnique(player))) return true;
        return BrainTransplantPlayerState.isTechniqueAlreadyLocked(player, MechamaruHotbarSwap.PUPPET_TECHNIQUE);
    }
}
