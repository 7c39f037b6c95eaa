/*
 * Wraps execute in all eleven ButtonAbilityClick procedures with a HEAD hook and a TAIL hook that
 * pass per-thread snapshots to each other. On the server, with a nonzero AbilityToBind, HEAD
 * either saves the copy-carrier slot's binding and chant flow, when that slot already holds the
 * ability being bound, or saves all 22 slot values when AbilityToBind is 53.0. TAIL takes and
 * clears both snapshots. It then tries three repairs in turn: restore a carrier slot the click
 * emptied, keep only a newly bound copy slot, or drop a stale carrier record.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.BrainTransplantPlayerState;
import com.qualatro.braintransplant.CopyHotbarBinding;
import com.qualatro.braintransplant.SecondaryTechniqueAbilities;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.ButtonAbilityClick10Procedure;
import cursedfate.procedures.ButtonAbilityClick11Procedure;
import cursedfate.procedures.ButtonAbilityClick1Procedure;
import cursedfate.procedures.ButtonAbilityClick2Procedure;
import cursedfate.procedures.ButtonAbilityClick3Procedure;
import cursedfate.procedures.ButtonAbilityClick4Procedure;
import cursedfate.procedures.ButtonAbilityClick5Procedure;
import cursedfate.procedures.ButtonAbilityClick6Procedure;
import cursedfate.procedures.ButtonAbilityClick7Procedure;
import cursedfate.procedures.ButtonAbilityClick8Procedure;
import cursedfate.procedures.ButtonAbilityClick9Procedure;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Keeps a player to one copy binding and restores a copied slot that the bind click cleared. */
@Mixin(value = {ButtonAbilityClick1Procedure.class, ButtonAbilityClick2Procedure.class,
		ButtonAbilityClick3Procedure.class, ButtonAbilityClick4Procedure.class,
		ButtonAbilityClick5Procedure.class, ButtonAbilityClick6Procedure.class,
		ButtonAbilityClick7Procedure.class, ButtonAbilityClick8Procedure.class,
		ButtonAbilityClick9Procedure.class, ButtonAbilityClick10Procedure.class,
		ButtonAbilityClick11Procedure.class}, remap = false)
public class ButtonAbilityClickCopyUniquenessMixin {
	// Snapshot of slots 1 to 22, indexed by slot number with index 0 unused, taken only when
	// AbilityToBind is 53.0.
	@Unique
	private static final ThreadLocal<double[]> cursedfatebraintransplant$slotsBeforeCopyBind = new ThreadLocal<>();
	// Triple {slot, ability id, chant flow} for the carrier slot, set only when that slot already
	// holds the ability being bound.
	@Unique
	private static final ThreadLocal<double[]> cursedfatebraintransplant$copiedSlotBeforeBind = new ThreadLocal<>();

	@Inject(method = "execute", at = @At("HEAD"))
	private static void cursedfatebraintransplant$enforceSingleCopy(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
		// Clears any leftover snapshot first, because an exception inside execute skips the TAIL
		// hook and would otherwise leave stale state on this thread.
		cursedfatebraintransplant$slotsBeforeCopyBind.remove();
		cursedfatebraintransplant$copiedSlotBeforeBind.remove();
		if (world.m_5776_() || !(entity instanceof ServerPlayer player)) return;
		CursedfateModVariables.PlayerVariables pv = entity
				.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (pv == null || pv.AbilityToBind == 0.0) return;
		if (pv.AbilityToBind != CopyHotbarBinding.COPY_ABILITY_ID) {
			int carrierSlot = BrainTransplantPlayerState.getCopyCarrierSlot(player);
			// Example: carrier slot 4 holding id 12 while AbilityToBind is 12 stores {4, 12,
			// AbilityChantFlow4}; a carrier slot of 0, or one holding another id, stores nothing.
			if (carrierSlot >= 1 && carrierSlot <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS
					&& CopyHotbarBinding.readSlot(pv, carrierSlot) == pv.AbilityToBind) {
				cursedfatebraintransplant$copiedSlotBeforeBind.set(
						new double[]{carrierSlot, pv.AbilityToBind,
								cursedfatebraintransplant$chantFlow(pv, carrierSlot)});
			}
			return;
		}
		double[] before = new double[CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS + 1];
		for (int slot = 1; slot <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS; slot++) {
			before[slot] = CopyHotbarBinding.readSlot(pv, slot);
		}
		cursedfatebraintransplant$slotsBeforeCopyBind.set(before);
	}

	@Inject(method = "execute", at = @At("TAIL"))
	private static void cursedfatebraintransplant$repairFailedRemoval(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
		double[] before = cursedfatebraintransplant$slotsBeforeCopyBind.get();
		cursedfatebraintransplant$slotsBeforeCopyBind.remove();
		double[] copiedSlot = cursedfatebraintransplant$copiedSlotBeforeBind.get();
		cursedfatebraintransplant$copiedSlotBeforeBind.remove();
		if (world.m_5776_() || !(entity instanceof ServerPlayer player)) return;
		CursedfateModVariables.PlayerVariables pv = entity
				.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (pv == null) return;

		// The carrier restore takes priority: if execute left that slot at 0.0, the binding and
		// its chant flow are written back and synced, and the other repairs are skipped.
		if (copiedSlot != null && CopyHotbarBinding.readSlot(pv, (int) copiedSlot[0]) == 0.0) {
			CopyHotbarBinding.writeSlot(pv, (int) copiedSlot[0], copiedSlot[1]);
			cursedfatebraintransplant$setChantFlow(pv, (int) copiedSlot[0], copiedSlot[2]);
			pv.syncPlayerVariables(player);
			return;
		}

		// Reached only with a 53.0 snapshot; a true result means a new copy slot was found and
		// already cleaned up and synced.
		if (before != null && cursedfatebraintransplant$keepOnlyNewCopyBinding(player, pv, before)) {
			return;
		}

		int carrierSlot = BrainTransplantPlayerState.getCopyCarrierSlot(player);
		if (carrierSlot < 1 || carrierSlot > CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS) return;
		double lockedAbilityId = BrainTransplantPlayerState.getLockedAbility(player, BrainTransplantPlayerState.COPY_LOCK_SLOT);
		// Without a locked ability, the carrier record is left untouched.
		if (lockedAbilityId == 0.0) return;
		double currentValue = CopyHotbarBinding.readSlot(pv, carrierSlot);
		// A slot still holding a copy identity is cleared and its carrier record reset. A slot now
		// holding another ability, compared by integer part, only loses its carrier record, and
		// that path does not sync.
		if (CopyHotbarBinding.isCopyIdentity(currentValue)) {
			CopyHotbarBinding.writeSlot(pv, carrierSlot, 0.0);
			BrainTransplantPlayerState.setCopyCarrierSlot(player, 0);
			pv.syncPlayerVariables(player);
		} else if ((int) currentValue != (int) lockedAbilityId) {
			BrainTransplantPlayerState.setCopyCarrierSlot(player, 0);
		}
	}

	@Unique
	private static double cursedfatebraintransplant$chantFlow(CursedfateModVariables.PlayerVariables pv, int slot) {
		try {
			// Reads the field named AbilityChantFlow plus the slot number through reflection, so
			// slot 7 reads AbilityChantFlow7; a missing or inaccessible field gives 0.0.
			return (Double) pv.getClass().getField("AbilityChantFlow" + slot).get(pv);
		} catch (ReflectiveOperationException e) {
			return 0.0;
		}
	}

	@Unique
	private static void cursedfatebraintransplant$setChantFlow(CursedfateModVariables.PlayerVariables pv, int slot, double value) {
		try {
			pv.getClass().getField("AbilityChantFlow" + slot).set(pv, value);
		} catch (ReflectiveOperationException e) {
			// Without the chant flow field the slot binding alone is restored.
		}
	}

	// Scans slots 1 to 22 for the first slot that holds a copy identity now but did not in the
	// snapshot, and returns false if there is none. Otherwise it unbinds every other copy slot
	// plus the old carrier slot, resets the carrier record to 0 and syncs. Example: a new copy in
	// slot 3 with an older copy in slot 9 unbinds 9 and keeps 3.
	@Unique
	private static boolean cursedfatebraintransplant$keepOnlyNewCopyBinding(ServerPlayer player, CursedfateModVariables.PlayerVariables pv, double[] before) {
		int newSlot = 0;
		for (int slot = 1; slot <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS; slot++) {
			if (CopyHotbarBinding.isCopyIdentity(CopyHotbarBinding.readSlot(pv, slot))
					&& !CopyHotbarBinding.isCopyIdentity(before[slot])) {
				newSlot = slot;
				break;
			}
		}
		if (newSlot == 0) return false;

		int carrierSlot = BrainTransplantPlayerState.getCopyCarrierSlot(player);
		for (int slot = 1; slot <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS; slot++) {
			if (slot != newSlot && (CopyHotbarBinding.isCopyIdentity(CopyHotbarBinding.readSlot(pv, slot))
					|| slot == carrierSlot)) {
				SecondaryTechniqueAbilities.unbindHotbarSlot(pv, slot);
			}
		}
		BrainTransplantPlayerState.setCopyCarrierSlot(player, 0);
		pv.syncPlayerVariables(player);
		return true;
	}
}
