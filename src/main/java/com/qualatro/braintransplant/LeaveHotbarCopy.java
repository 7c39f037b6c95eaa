/*
 * Keeps one snapshot per player UUID of a non-BrainTransplant holder's 22 hotbar slots, toggle
 * flags, toggle numbers, chant flows and AbilityToggleNum, as taken by capture. restore consumes
 * that snapshot, puts saved abilities into slots that are empty now, and returns a Restored handle
 * whose undo clears exactly those slots. restore opens a SyncHold that only undo closes, so every
 * Restored must be undone; logout and discard drop snapshots that are never restored.
 */
package com.qualatro.braintransplant;

import com.qualatro.addonpatcher.SyncHold;

import cursedfate.network.CursedfateModVariables;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = BrainTransplantAddon.MOD_ID)
public final class LeaveHotbarCopy {

	/**
	 * Concurrent map keyed by UUID; a new capture replaces the player's previous snapshot.
	 */
	private static final Map<UUID, Snapshot> COPIES = new ConcurrentHashMap<>();

	private LeaveHotbarCopy() {
	}

	public static void capture(Entity entity) {
		if (!(entity instanceof ServerPlayer player))
			return;

		// Players whose real technique is BrainTransplant, or who hold no techniques, never get a
		// snapshot.
		if (BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player)))
			return;

		if (BrainTransplantPlayerState.heldTechniques(player).isEmpty())
			return;

		CursedfateModVariables.PlayerVariables pv = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (pv == null)
			return;

		int slots = CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS;
		double[] nums = new double[slots];
		boolean[] toggled = new boolean[slots];
		double[] toggleNums = new double[slots];
		double[] chantFlows = new double[slots];

		Class<?> type = pv.getClass();
		for (int slot = 1; slot <= slots; slot++) {
			// Fields are read by reflection; a missing or unreadable field is saved as 0 or false.
			nums[slot - 1] = readDouble(type, pv, "AbilityNum" + slot);
			toggled[slot - 1] = readBoolean(type, pv, "toggledability" + slot);
			toggleNums[slot - 1] = readDouble(type, pv, "AbilityToggleNum" + slot);
			chantFlows[slot - 1] = readDouble(type, pv, "AbilityChantFlow" + slot);
		}

		COPIES.put(player.m_20148_(), new Snapshot(nums, toggled, toggleNums, chantFlows, pv.AbilityToggleNum));
	}

	public static void discard(Entity entity) {
		COPIES.remove(entity.m_20148_());
	}

	public static Restored restore(ServerPlayer player) {
		// Removed before the capability check, so a snapshot is used at most once even when
		// restore returns NOTHING.
		Snapshot copy = COPIES.remove(player.m_20148_());

		CursedfateModVariables.PlayerVariables pv = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (copy == null || pv == null)
			return NOTHING;

		Class<?> type = pv.getClass();
		List<Integer> restoredSlots = new ArrayList<>();

		// Opened before any write and left open for Restored.undo to close; NOTHING is returned
		// before this point, and its undo returns without closing.
		SyncHold.open(player);
		// Only fills slots that are empty now; occupied slots keep their ability.
		for (int slot = 1; slot <= copy.abilityNum().length; slot++) {
			double abilityId = copy.abilityNum()[slot - 1];
			// A saved zero marks an empty slot, so nothing is written for it.
			if (abilityId == 0.0)
				continue;

			if (readDouble(type, pv, "AbilityNum" + slot) != 0.0)
				continue;

			write(type, pv, "AbilityNum" + slot, abilityId);
			write(type, pv, "toggledability" + slot, copy.toggled()[slot - 1]);
			write(type, pv, "AbilityToggleNum" + slot, copy.toggleNum()[slot - 1]);
			write(type, pv, "AbilityChantFlow" + slot, copy.chantFlow()[slot - 1]);
			restoredSlots.add(slot);
		}

		// The held toggle number is restored only over a zero, and the flag tells undo whether to
		// reset it.
		boolean writeToggleNum = pv.AbilityToggleNum == 0.0 && copy.toggleNumHeld() != 0.0;
		if (writeToggleNum)
			pv.AbilityToggleNum = copy.toggleNumHeld();

		return new Restored(player, restoredSlots, writeToggleNum);
	}

	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		COPIES.remove(event.getEntity().m_20148_());
	}

	private static double readDouble(Class<?> type, CursedfateModVariables.PlayerVariables pv, String name) {
		try {
			return type.getField(name).getDouble(pv);
		} catch (ReflectiveOperationException exception) {
			return 0.0;
		}
	}

	private static boolean readBoolean(Class<?> type, CursedfateModVariables.PlayerVariables pv, String name) {
		try {
			return type.getField(name).getBoolean(pv);
		} catch (ReflectiveOperationException exception) {
			return false;
		}
	}

	private static void write(Class<?> type, CursedfateModVariables.PlayerVariables pv, String name, Object value) {
		try {
			type.getField(name).set(pv, value);
		} catch (ReflectiveOperationException ignored) {
		}
	}

	private record Snapshot(double[] abilityNum, boolean[] toggled, double[] toggleNum, double[] chantFlow, double toggleNumHeld) {
	}

	public static final class Restored {
		private final ServerPlayer player;
		private final List<Integer> slots;
		private final boolean toggleNumRestored;

		private Restored(ServerPlayer player, List<Integer> slots, boolean toggleNumRestored) {
			this.player = player;
			this.slots = slots;
			this.toggleNumRestored = toggleNumRestored;
		}

		/** Clears the slots that were restored and releases the sync hold. */
		public void undo(ServerPlayer target) {
			// Only NOTHING has a null player; otherwise the stored player is unused and all writes
			// go to target.
			if (player == null)
				return;

			CursedfateModVariables.PlayerVariables pv = target.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
			if (pv != null) {
				Class<?> type = pv.getClass();
				for (int slot : slots) {
					write(type, pv, "AbilityNum" + slot, 0.0);
					write(type, pv, "toggledability" + slot, false);
					write(type, pv, "AbilityToggleNum" + slot, 0.0);
					write(type, pv, "AbilityChantFlow" + slot, 0.0);
					// Undo also zeroes the cooldown field of each restored slot, which restore
					// never set.
					write(type, pv, "abilitycooldown" + slot, 0.0);
				}
				if (toggleNumRestored)
					pv.AbilityToggleNum = 0.0;
			}
			SyncHold.close(target);
		}
	}

	/**
	 * Shared empty result: no slots, no toggle number, and an undo that does nothing.
	 */
	private static final Restored NOTHING = new Restored(null, List.of(), false);
}
