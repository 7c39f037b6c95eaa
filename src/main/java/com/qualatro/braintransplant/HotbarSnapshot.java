/*
 * Captures a player's 22 ability and chant-flow slots, the copy carrier slot and a bind flag, so
 * that restore can write them back later. Slots are read and written reflectively by field name,
 * and the arrays are indexed by slot number, leaving index 0 unused.
 */
package com.qualatro.braintransplant;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.server.level.ServerPlayer;

public final class HotbarSnapshot {
	private final Object[] abilityNums = new Object[CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS + 1];
	private final Object[] chantFlows = new Object[CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS + 1];
	private int copyCarrierSlot;
	private boolean bindApplies;

	private HotbarSnapshot() {
	}

	public static HotbarSnapshot of(ServerPlayer player, CursedfateModVariables.PlayerVariables pv, int clickedSlot) {
		HotbarSnapshot snapshot = new HotbarSnapshot();

		for (int slot = 1; slot <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS; slot++) {
			// A field that cannot be read stays null, and restore then skips it, leaving the live
			// value as it is.
			snapshot.abilityNums[slot] = read(pv, "AbilityNum" + slot);
			snapshot.chantFlows[slot] = read(pv, "AbilityChantFlow" + slot);
		}

		snapshot.copyCarrierSlot = BrainTransplantPlayerState.getCopyCarrierSlot(player);
		// Fixed at capture time: true only when AbilityToBind is nonzero and MaximumOutputScope
		// does not report the clicked slot as active.
		snapshot.bindApplies = pv.AbilityToBind != 0.0 && !MaximumOutputScope.isSlotActive(pv, clickedSlot);

		return snapshot;
	}

	/** The captured ability id of the slot, or 0 if it could not be read. */
	public double abilityNum(int slot) {
		// Any value not boxed as a Double, including a null from a failed read, reads as 0.
		return abilityNums[slot] instanceof Double value ? value.doubleValue() : 0.0;
	}

	public boolean bindApplies() {
		return bindApplies;
	}

	/**
	 * Writes the captured slots back and restores the copy carrier slot,
	 * resyncing the locked abilities if it changed.
	 */
	public void restore(ServerPlayer player, CursedfateModVariables.PlayerVariables pv) {
		for (int slot = 1; slot <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS; slot++) {
			write(pv, "AbilityNum" + slot, abilityNums[slot]);
			write(pv, "AbilityChantFlow" + slot, chantFlows[slot]);
		}

		// Locked abilities are resynced only when the carrier slot actually changed, not on every
		// restore.
		if (BrainTransplantPlayerState.getCopyCarrierSlot(player) != copyCarrierSlot) {
			BrainTransplantPlayerState.setCopyCarrierSlot(player, copyCarrierSlot);
			BrainTransplantPlayerState.syncLockedAbilities(player);
		}
	}

	private static Object read(CursedfateModVariables.PlayerVariables pv, String field) {
		try {
			return pv.getClass().getField(field).get(pv);
		} catch (ReflectiveOperationException exception) {
			return null;
		}
	}

	private static void write(CursedfateModVariables.PlayerVariables pv, String field, Object value) {
		if (value == null)
			return;

		try {
			pv.getClass().getField(field).set(pv, value);
		} catch (ReflectiveOperationException ignored) {
		}
	}
}
