/*
 * Manages up to five regular locks that keep borrowed Innate abilities, each tagged with the
 * technique it came from, plus a sixth lock slot for an ability bound through Copy. toggle decides
 * whether a menu click locks or unlocks. lock enforces the slot and technique limits. unlock runs
 * in stages chained through AddonAbilityPress.thenRun, so addon toggles are pressed off before
 * hotbar slots, the lock and any pending bind are cleared, and each stage rereads the lock slot
 * and stops if its ability changed meanwhile. hostOffers, hostStillOffers and isStillProvided
 * decide whether an ability stays reachable once its lock is gone.
 */
package com.qualatro.braintransplant;

import com.qualatro.addonpatcher.AddonAbilityCastTranslator;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.GoToInnateProcedure;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Controller for Brain Transplant's locked Innate abilities.
 *
 * <p>Each lock carries its own technique name, so cleanup follows the technique the ability was borrowed from.
 */
public final class LockedAbilities {
	private LockedAbilities() {
	}

	/**
	 * Maps menu slots 2-6 to lock slots 1-5 and anything else to 0, meaning no lock slot; for
	 * example menu slot 4 gives lock slot 3, while menu slot 1 or 7 gives 0.
	 */
	public static int lockSlotForMenuSlot(int menuSlot) {
		return menuSlot >= 2 && menuSlot <= 6 ? menuSlot - 1 : 0;
	}

	/**
	 * Locks or unlocks the borrowed Innate ability shown in the given menu slot.
	 */
	public static void toggle(ServerPlayer player, int slot) {
		CursedfateModVariables.PlayerVariables pv = player
				.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.orElse(null);
		// Only a player whose real technique is BrainTransplant, who is on the Innate menu and is
		// not in Mechamaru form, may toggle; in every other case nothing changes.
		if (pv == null || !BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player))
				|| !"Innate".equals(pv.Menu) || pv.InMechamaruForm) {
			return;
		}

		double menuSlotValue = AbilityCatalog.menuSlotValue(pv, slot);
		// Empty or negative slot values and the values 7 and 9001 are never toggled.
		if (menuSlotValue <= 0 || menuSlotValue == 7.0 || menuSlotValue == BrainTransplantAddon.ABILITY_ID) {
			return;
		}

		// Called before any lock state is read, so it runs for every toggle that passes the checks
		// above, including one that then returns below without a change.
		AddonAbilityCastTranslator.endTranslation(player);

		// The code treats a first menu slot value of 9001 as the primary page, where lock or
		// unlock both end by reopening the Innate menu.
		boolean onPrimaryPage = pv.MenuAbilitySlotId1 == BrainTransplantAddon.ABILITY_ID;
		int lockSlotForThisMenuSlot = lockSlotForMenuSlot(slot);
		boolean isPrimaryLockedDisplay = onPrimaryPage && lockSlotForThisMenuSlot != 0;
		// On the primary page a slot that maps to a lock slot shows a locked ability, so its
		// technique comes from that lock; otherwise the ability belongs to the current host
		// technique.
		String technique = isPrimaryLockedDisplay
				? BrainTransplantPlayerState.getLockedAbilityTechnique(player, lockSlotForThisMenuSlot)
				: BrainTransplantPlayerState.getUnlockedTechnique(player);
		technique = normalizeSharedTechnique(technique, menuSlotValue);
		// findLockSlot returns 0 when no lock matches, which selects the lock branch below;
		// normalizing first lets a Vessel ability with id 26-31 match a Shrine lock.
		int existingLockSlot = BrainTransplantPlayerState.findLockSlot(player, technique, menuSlotValue);

		// A new lock needs a non-primary page, an ability the host offers, and a lockable slot.
		if (existingLockSlot == 0
				&& (onPrimaryPage || !hostOffers(player, menuSlotValue)
						|| !AbilityCatalog.isLockable(slot, menuSlotValue, isPrimaryLockedDisplay, false))) {
			return;
		}

		if (existingLockSlot != 0) {
			// Unlocking Cursed Partners' ability 53 from another host also releases the copied toggle.
			if (menuSlotValue == CopyHotbarBinding.COPY_ABILITY_ID && !"Cursed Partners".equals(BrainTransplantPlayerState.getUnlockedTechnique(player))) {
				// Captured before switchOffCopiedToggle runs, so the deferred cleanup uses the
				// hotbar state from before the switch-off.
				boolean addonLeaves = CopyHotbarBinding.copiedAddonOnHotbar(player);
				CopyHotbarBinding.switchOffCopiedToggle(player);
				// Cleanup and the Copy identity restore wait until any press queued by the
				// switch-off has run.
				AddonAbilityPress.thenRun(player, () -> {
					if (addonLeaves) {
						AddonDeathCleanup.run(player, CopyHotbarBinding.copiedTechniqueLeaving(player));
					}
					CopyHotbarBinding.restoreCopyIdentity(player);
				});
			}
			unlock(player, existingLockSlot, menuSlotValue);
		} else {
			String description = AbilityCatalog.menuSlotDescription(pv, slot);
			double chantCost = AbilityCatalog.menuSlotChantCost(pv, slot);
			lock(player, technique, menuSlotValue, description, chantCost);
		}
		if (onPrimaryPage) {
			GoToInnateProcedure.execute(player.m_9236_(), player);
		}
	}

	/**
	 * Whether the ability is a borrowed Shrine cast, either from a Shrine lock or from the Copy slot while its carrier
	 * hotbar slot is the one held and still holds that ability.
	 */
	public static boolean isBorrowedShrineCast(Player player, CursedfateModVariables.PlayerVariables pv, double abilityId) {
		if (BrainTransplantPlayerState.isAbilityLocked(player, "Shrine", abilityId)) {
			return true;
		}
		// Lock slot 6 is the Copy slot, kept apart from the five regular locks.
		int copySlot = BrainTransplantPlayerState.COPY_LOCK_SLOT;
		if (BrainTransplantPlayerState.getLockedAbility(player, copySlot) != abilityId
				|| !"Shrine".equals(normalizeSharedTechnique(
						BrainTransplantPlayerState.getLockedAbilityTechnique(player, copySlot), abilityId))) {
			return false;
		}
		int carrierSlot = BrainTransplantPlayerState.getCopyCarrierSlot(player);
		// Hotbar slots run 1-22; the carrier counts only while it is the slot held and still shows
		// the ability, so a cast from any other slot is not treated as a borrowed Shrine cast.
		return carrierSlot >= 1 && carrierSlot <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS
				&& (int) pv.AbilityNumHeld == carrierSlot
				&& CopyHotbarBinding.readSlot(pv, carrierSlot) == abilityId;
	}

	/**
	 * Example: ("Vessel", 28) returns "Shrine", while ("Vessel", 32) and ("Shrine", 28) return
	 * their technique unchanged.
	 */
	public static String normalizeSharedTechnique(String technique, double abilityId) {
		// Vessel ability IDs 26-31 are treated as Shrine's.
		if ("Vessel".equals(technique) && abilityId >= 26.0 && abilityId <= 31.0) {
			return "Shrine";
		}
		return technique;
	}

	private static void lock(ServerPlayer player, String technique, double abilityId,
			String description, double chantCost) {
		// firstEmptyLockSlot returns 0 when all five regular lock slots are taken, and the player
		// is told so on the action bar.
		int emptySlot = BrainTransplantPlayerState.firstEmptyLockSlot(player);
		if (emptySlot == 0) {
			player.m_5661_(Component.m_237113_("You can only lock 5 abilities at a time."), true);
			return;
		}

		// At most four different techniques can be locked; a technique that is already locked can be reused.
		if (!BrainTransplantPlayerState.isTechniqueAlreadyLocked(player, technique)
				&& BrainTransplantPlayerState.currentTechniqueWeight(player) >= BrainTransplantPlayerState.TECHNIQUE_WEIGHT_CAP) {
			player.m_5661_(Component.m_237113_("You cannot lock any more individual techniques."), true);
			return;
		}
		BrainTransplantPlayerState.setLockedAbility(player, emptySlot, abilityId, technique, description, chantCost);
	}

	private static void unlock(ServerPlayer player, int lockSlot, double abilityId) {
		String technique = BrainTransplantPlayerState.getLockedAbilityTechnique(player, lockSlot);

		// A Maximum Output ability the host no longer offers gets its addon toggles pressed off first.
		if (!hostStillOffers(player, technique, abilityId)
				&& MaximumOutputScope.isMaximumOutputAbility(abilityId)) {
			MaximumOutputScope.pressOffAddonMaximumOutputs(
					player, Set.of(technique));
		}

		// The rest of the unlock waits until any presses queued above have run.
		AddonAbilityPress.thenRun(player,
				() -> completeUnlock(player, lockSlot, abilityId));
	}

	private static void completeUnlock(ServerPlayer player, int lockSlot, double abilityId) {
		// The lock may have changed while presses were pending; if the slot no longer holds this
		// ability the unlock is dropped.
		if (BrainTransplantPlayerState.getLockedAbility(player, lockSlot) != abilityId) {
			return;
		}
		String technique = BrainTransplantPlayerState.getLockedAbilityTechnique(player, lockSlot);
		// The Copy carrier slot is skipped in both scans below, so its binding is left to
		// CopyHotbarBinding.
		int copyCarrierSlot = BrainTransplantPlayerState.getCopyCarrierSlot(player);

		if (!hostStillOffers(player, technique, abilityId)) {
			MaximumOutputScope.switchOffIfOwnedBy(player, technique, abilityId);
		}

		CursedfateModVariables.PlayerVariables capability = player
				.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.orElse(null);
		List<Integer> releasedSlots = new ArrayList<>();
		if (capability != null) {
			// Collects hotbar slots 1-22 that show the ability and that nothing else would still
			// provide once this lock is gone.
			for (int slot = 1; slot <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS; slot++) {
				if (slot == copyCarrierSlot || CopyHotbarBinding.readSlot(capability, slot) != abilityId) {
					continue;
				}
				if (!isStillProvided(player, lockSlot, technique, abilityId, slot)) {
					releasedSlots.add(slot);
				}
			}

			// Toggled secondary abilities on released slots are pressed off before the slots are cleared.
			if (!MaximumOutputScope.isMaximumOutputAbilityId(abilityId)) {
				for (int slot = 1; slot <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS; slot++) {
					if (slot == copyCarrierSlot || SecondaryTechniqueAbilities.toggledAbilityIn(capability, slot) != abilityId) {
					continue;
					}
					// A slot that shows the ability reuses the first scan's verdict; a slot where
					// it is only the toggled secondary is checked afresh.
					boolean released = CopyHotbarBinding.readSlot(capability, slot) == abilityId
							? releasedSlots.contains(slot)
							: !isStillProvided(player, lockSlot, technique, abilityId, slot);
					if (released) {
						SecondaryTechniqueAbilities.dispatchPress(player, capability, slot, abilityId);
					}
				}
			}
		}
		// Finish after any presses queued above have run.
		AddonAbilityPress.thenRun(player,
				() -> finishUnlock(player, lockSlot, abilityId, technique, releasedSlots));
	}

	private static void finishUnlock(ServerPlayer player, int lockSlot, double abilityId, String technique,
			List<Integer> releasedSlots) {
		// Same guard as in completeUnlock, since the lock can change again while the second round
		// of presses is pending.
		if (BrainTransplantPlayerState.getLockedAbility(player, lockSlot) != abilityId) {
			return;
		}
		if (!hostStillOffers(player, technique, abilityId)) {
			// Starts from the lock's technique and removes it if the host, the active Copy or the
			// techniques from lockedTechniques still supply it, so AddonDeathCleanup gets an empty
			// set unless the technique really leaves.
			Set<String> leaving = new LinkedHashSet<>(List.of(technique));
			leaving.remove(BrainTransplantPlayerState.getUnlockedTechnique(player));
			leaving.remove(BrainTransplantPlayerState.getActiveCopyTechnique(player));
			leaving.removeAll(BrainTransplantPlayerState.lockedTechniques(player, lockSlot));
			AddonDeathCleanup.run(player, leaving);
		}

		BrainTransplantPlayerState.setLockedAbility(player, lockSlot, 0.0);
		CursedfateModVariables.PlayerVariables capability = player
				.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.orElse(null);
		if (capability != null) {
			// Each released slot loses both its ability and its source-technique tag.
			for (int slot : releasedSlots) {
				SecondaryTechniqueAbilities.clearHotbarSlot(capability, slot);
				BrainTransplantPlayerState.clearHotbarSlotSourceTechnique(player, slot);
			}
			// Disarm a pending bind to the released ability unless the host still offers it.
			String pendingTechnique = BrainTransplantPlayerState.getPendingBindTechnique(player);
			if (capability.AbilityToBind == abilityId
					&& !hostStillOffers(player, technique, abilityId)
					&& (pendingTechnique.isEmpty() || pendingTechnique.equals(technique))) {
				capability.AbilityToBind = 0.0;
				capability.AbilityToBindChantFlow = 0.0;
			}
			// Synced once, after all hotbar and bind changes.
			capability.syncPlayerVariables(player);
		}
		CopyHotbarBinding.dropCopyIfNotOwned(player);
	}

	private static boolean isStillProvided(ServerPlayer player, int unlockingLockSlot, String technique,
			double abilityId, int hotbarSlot) {
		// For ids that collide between techniques the slot's source tag decides: a slot tagged
		// with another technique stays, and one tagged with this technique stays only while the
		// host still offers it; untagged slots fall through to the lock and host checks.
		String tagged = MaximumOutputScope.isKnownHotbarCollisionId(abilityId)
				? BrainTransplantPlayerState.getHotbarSlotSourceTechnique(player, hotbarSlot)
				: "";
		if (!tagged.isEmpty()) {
			return !tagged.equals(technique) || hostStillOffers(player, technique, abilityId);
		}
		// Another regular lock (1-5, not the one being removed) holding the same id keeps the
		// slot; the Copy lock slot 6 is not checked here.
		for (int lockSlot = 1; lockSlot <= BrainTransplantPlayerState.MAX_LOCKED_ABILITIES; lockSlot++) {
			if (lockSlot != unlockingLockSlot
					&& BrainTransplantPlayerState.getLockedAbility(player, lockSlot) == abilityId) {
				return true;
			}
		}
		return hostOffers(player, abilityId);
	}

	private static boolean hostStillOffers(ServerPlayer player, String technique, double abilityId) {
		// The host name is normalized so a Vessel host counts as Shrine for ids 26-31; for example
		// a Shrine lock on id 28 under a Vessel host that offers 28 is still offered.
		String host = normalizeSharedTechnique(BrainTransplantPlayerState.getUnlockedTechnique(player), abilityId);
		return technique.equals(host) && hostOffers(player, abilityId);
	}

	private static boolean hostOffers(ServerPlayer player, double abilityId) {
		// With no unlocked technique nothing is offered.
		if (!BrainTransplantPlayerState.hasUnlockedTechnique(player)) {
			return false;
		}
		for (double value : BrainTransplantPlayerState.getUnlockedMenuAbilityIds(player)) {
			// Zero entries are skipped, so an id of 0 is never offered.
			if (value != 0.0 && value == abilityId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Records a borrowed ability bound through Copy in lock slot 6.
	 */
	public static void lockCopySlot(ServerPlayer player, String technique, double abilityId,
			String description) {
		// The ability is bound before the lock is recorded, and a Copy lock always carries a chant
		// cost of 0.
		CopyHotbarBinding.bindCopiedAbility(player, abilityId);
		BrainTransplantPlayerState.setLockedAbility(player, BrainTransplantPlayerState.COPY_LOCK_SLOT, abilityId, technique, description, 0.0);
	}

	/**
	 * Releases the borrowed ability held in the Copy lock slot.
	 */
	public static void unlockCopySlot(ServerPlayer player) {
		double abilityId = BrainTransplantPlayerState.getLockedAbility(player, BrainTransplantPlayerState.COPY_LOCK_SLOT);
		// An empty Copy lock slot has nothing to release.
		if (abilityId == 0.0) {
			return;
		}
		boolean addonLeaves = CopyHotbarBinding.copiedAddonOnHotbar(player);
		CopyHotbarBinding.switchOffCopiedToggle(player);
		AddonAbilityPress.thenRun(player, () -> {
			// If the Copy lock changed while presses were pending, the release is dropped.
			if (BrainTransplantPlayerState.getLockedAbility(player, BrainTransplantPlayerState.COPY_LOCK_SLOT) != abilityId) {
				return;
			}
			if (addonLeaves) {
				AddonDeathCleanup.run(player, CopyHotbarBinding.copiedTechniqueLeaving(player));
			}
			CopyHotbarBinding.restoreCopyIdentity(player);
			BrainTransplantPlayerState.setLockedAbility(player, BrainTransplantPlayerState.COPY_LOCK_SLOT, 0.0);
		});
	}
}
