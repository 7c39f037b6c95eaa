/*
 * Changes the cooldown that each puppet-transfer path of AtomicTransferHandler passes to
 * AbilityCooldownSetProcedure.execute, by replacing that call's third argument, the double
 * cooldown, just before the call runs. Entering a puppet, entering a controlled puppet and the
 * missing-puppet path scale it with PuppetBodyCooldown.scale, while returning to the original body
 * uses scaleLeavingBody. Only transferToPuppet also calls recordEntry. With remap = false, every
 * method and target string must match the handler's descriptors exactly as written, or the
 * injection finds nothing to hook.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.PuppetBodyCooldown;
import com.weakerthanman.mechamarurevivalcompat.AtomicTransferHandler;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(value = AtomicTransferHandler.class, remap = false)
public class AtomicTransferHandlerCooldownMixin {
	private static final String COOLDOWN_SET_TARGET = "Lcursedfate/procedures/AbilityCooldownSetProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;D)V";

	private static final String TRANSFER_TO_PUPPET = "transferToPuppet(Lnet/minecraft/server/level/ServerPlayer;Lcursedfate/network/CursedfateModVariables$PlayerVariables;Lnet/minecraft/world/level/LevelAccessor;Ljava/lang/String;Z)V";
	private static final String TRANSFER_CONTROLLED_TO_PUPPET = "transferControlledToPuppet(Lnet/minecraft/server/level/ServerPlayer;Lcursedfate/network/CursedfateModVariables$PlayerVariables;Lnet/minecraft/world/level/LevelAccessor;Ljava/lang/String;)V";
	private static final String TRANSFER_TO_ORIGINAL = "transferToOriginal(Lnet/minecraft/server/level/ServerPlayer;Lcursedfate/network/CursedfateModVariables$PlayerVariables;Lnet/minecraft/world/level/LevelAccessor;Z)Z";
	private static final String HANDLE_MISSING_REQUESTED_PUPPET = "handleMissingRequestedPuppet(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/world/level/LevelAccessor;Ljava/lang/String;ZZ)V";

	/**
	 * The returned value replaces the cooldown handed to the call, while world and entity are
	 * received only for reading.
	 */
	@ModifyArg(method = TRANSFER_TO_PUPPET, at = @At(value = "INVOKE", target = COOLDOWN_SET_TARGET), index = 2)
	private static double cursedfatebraintransplant$extendTransferToPuppetCooldown(LevelAccessor world, Entity entity, double cooldown) {
		// recordEntry runs before scale, so anything it stores for this entity is already in place
		// when scale computes the value.
		PuppetBodyCooldown.recordEntry(entity);
		return PuppetBodyCooldown.scale(entity, cooldown);
	}

	@ModifyArg(method = TRANSFER_CONTROLLED_TO_PUPPET, at = @At(value = "INVOKE", target = COOLDOWN_SET_TARGET), index = 2)
	private static double cursedfatebraintransplant$extendTransferControlledCooldown(LevelAccessor world, Entity entity, double cooldown) {
		return PuppetBodyCooldown.scale(entity, cooldown);
	}

	/**
	 * Leaving the puppet body uses scaleLeavingBody instead of scale, and nothing is recorded on
	 * this path.
	 */
	@ModifyArg(method = TRANSFER_TO_ORIGINAL, at = @At(value = "INVOKE", target = COOLDOWN_SET_TARGET), index = 2)
	private static double cursedfatebraintransplant$extendTransferToOriginalCooldown(LevelAccessor world, Entity entity, double cooldown) {
		return PuppetBodyCooldown.scaleLeavingBody(entity, cooldown);
	}

	@ModifyArg(method = HANDLE_MISSING_REQUESTED_PUPPET, at = @At(value = "INVOKE", target = COOLDOWN_SET_TARGET), index = 2)
	private static double cursedfatebraintransplant$extendHandleMissingCooldown(LevelAccessor world, Entity entity, double cooldown) {
		return PuppetBodyCooldown.scale(entity, cooldown);
	}
}
