/*
 * Snapshots three bind selection fields at the start of each SetAbilityToBind procedure. At its
 * end, it puts them back when the procedure switched AbilityToBind to a copy identity while the
 * carrier slot or any slot holding a copy identity is busy. The snapshot travels from the HEAD
 * hook to the TAIL hook through a ThreadLocal and is removed as soon as TAIL reads it.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.BrainTransplantPlayerState;
import com.qualatro.braintransplant.ClientBrainTransplantState;
import com.qualatro.braintransplant.CopyHotbarBinding;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.SetAbilityToBind1Procedure;
import cursedfate.procedures.SetAbilityToBind2Procedure;
import cursedfate.procedures.SetAbilityToBind3Procedure;
import cursedfate.procedures.SetAbilityToBind4Procedure;
import cursedfate.procedures.SetAbilityToBind5Procedure;
import cursedfate.procedures.SetAbilityToBind6Procedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reverts a newly chosen copy ability to bind while a copy slot is busy, by
 * restoring the bind selection fields as they were before the procedure ran.
 */
@Mixin(value = {SetAbilityToBind1Procedure.class, SetAbilityToBind2Procedure.class,
		SetAbilityToBind3Procedure.class, SetAbilityToBind4Procedure.class,
		SetAbilityToBind5Procedure.class, SetAbilityToBind6Procedure.class}, remap = false)
public class SetAbilityToBindCopyBusyMixin {
	/** The selection fields as they were before the procedure ran, per thread. */
	@Unique
	private static final ThreadLocal<double[]> cursedfatebraintransplant$selectionBefore = new ThreadLocal<>();

	@Inject(method = "execute", at = @At("HEAD"))
	private static void cursedfatebraintransplant$rememberSelection(Entity entity, CallbackInfo ci) {
		CursedfateModVariables.PlayerVariables pv = cursedfatebraintransplant$variablesOf(entity);
		// A null snapshot is stored when the entity has no variables, so the TAIL hook then does
		// nothing.
		cursedfatebraintransplant$selectionBefore.set(pv == null ? null
				: new double[]{pv.AbilityToBind, pv.GuiFlowChantToBind, pv.AbilityToBindChantFlow});
	}

	// TAIL fires only at the final return, so an early return leaves the snapshot set until the
	// next HEAD hook on this thread overwrites it.
	@Inject(method = "execute", at = @At("TAIL"))
	private static void cursedfatebraintransplant$refuseBusyCopy(Entity entity, CallbackInfo ci) {
		double[] before = cursedfatebraintransplant$selectionBefore.get();
		// Removed before any early exit below, so no later call can read this snapshot.
		cursedfatebraintransplant$selectionBefore.remove();
		CursedfateModVariables.PlayerVariables pv = cursedfatebraintransplant$variablesOf(entity);
		if (before == null || pv == null || !(entity instanceof Player player))
			return;
		// Act only when the procedure changed the binding to a copy identity.
		if (pv.AbilityToBind == before[0])
			return;
		if (!CopyHotbarBinding.isCopyIdentity(pv.AbilityToBind))
			return;
		if (!cursedfatebraintransplant$copyBusy(player, pv))
			return;
		// Revert all three selection fields.
		pv.AbilityToBind = before[0];
		pv.GuiFlowChantToBind = before[1];
		pv.AbilityToBindChantFlow = before[2];
	}

	/** Whether the carrier slot or any copy-identity slot is busy. */
	@Unique
	private static boolean cursedfatebraintransplant$copyBusy(Player player, CursedfateModVariables.PlayerVariables pv) {
		// The carrier slot comes from the client state when m_5776_() is true, and from the
		// server-side player state otherwise.
		int carrier = player.m_9236_().m_5776_()
				? ClientBrainTransplantState.getCopyCarrierSlot()
				: BrainTransplantPlayerState.getCopyCarrierSlot(player);
		// Scans slots 1 to 22; for example, with carrier 4, a busy slot 4 or a busy slot 7 holding
		// a copy identity returns true, while a busy slot 9 holding neither is skipped.
		for (int slot = 1; slot <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS; slot++) {
			if (slot != carrier && !CopyHotbarBinding.isCopyIdentity(CopyHotbarBinding.readSlot(pv, slot)))
				continue;
			if (CopyHotbarBinding.isSlotBusy(pv, slot))
				return true;
		}
		return false;
	}

	@Unique
	private static CursedfateModVariables.PlayerVariables cursedfatebraintransplant$variablesOf(Entity entity) {
		return entity == null ? null
				: entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
	}
}
