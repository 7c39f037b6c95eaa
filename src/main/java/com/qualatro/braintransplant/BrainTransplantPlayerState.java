/*
 * Keeps a player's Brain Transplant state in the player's persisted NBT compound: the host
 * technique, five lock slots plus a separate copy lock slot, per-technique saved mastery, damage
 * mastery, disguise data, menu ability ids and per-hotbar-slot source choices. Every accessor goes
 * through persisted(), and every key shares one prefix, which is how wipeAll can drop them all at
 * once. Setters that change the host, the locks or the copy carrier call syncLockedAbilities,
 * which on the server sends lock data and weight to the player and host data to players tracking
 * them. Weight checks add up the host, the unlocked technique and the distinct locked techniques
 * against TECHNIQUE_WEIGHT_CAP. HostTracking sends a player's host data to anyone who starts
 * tracking them.
 */
package com.qualatro.braintransplant;

import com.qualatro.addonpatcher.AddonAbilityCastTranslator;
import com.qualatro.braintransplant.network.BrainTransplantNetwork;
import com.qualatro.braintransplant.network.LockedAbilitiesPacket;
import com.qualatro.braintransplant.network.PlayerHostPacket;
import com.qualatro.braintransplant.network.TechniqueWeightPacket;
import com.qualatro.braintransplant.network.UnlockedTechniquePacket;

import cursedfate.network.CursedfateModVariables;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

public final class BrainTransplantPlayerState {
	/**
	 * Bounds every lock-slot loop to slots 1 through 5; findLockSlot and firstEmptyLockSlot use 0
	 * to mean no slot, since 0 is never a lock.
	 */
	public static final int MAX_LOCKED_ABILITIES = 5;
	/** Lock slot reserved for the Copied Technique's ability - outside the 1-{@link #MAX_LOCKED_ABILITIES} range. */
	public static final int COPY_LOCK_SLOT = 6;
	/**
	 * wipeAll removes keys by this prefix, so a new key must start with it to be wiped, and must
	 * not start with the copy lock's key prefix unless it has to survive a wipe.
	 */
	private static final String NBT_KEY_PREFIX = "cursedfate_brain_transplant_";
	private static final String UNLOCKED_TECHNIQUE_KEY = NBT_KEY_PREFIX + "unlocked_technique";
	private static final String SAVED_MASTERY_PREFIX = NBT_KEY_PREFIX + "saved_mastery_";
	private static final String SAVED_MASTERY_XP_PREFIX = NBT_KEY_PREFIX + "saved_mastery_xp_";
	/**
	 * Lock keys are this prefix plus the slot number, with suffixes _technique, _desc, _cost and
	 * _carrier_slot; slot 3's technique is stored under the prefix followed by "3_technique".
	 */
	private static final String LOCKED_ABILITY_KEY_PREFIX = NBT_KEY_PREFIX + "locked_ability_";
	// Per-slot copy of the unlocked menu's hotbar layout
	private static final String UNLOCKED_MENU_ID_PREFIX = NBT_KEY_PREFIX + "unlocked_menu_id_";
	// Damage mastery, capped at MASTERY_CAP.
	private static final String DAMAGE_MASTERY_KEY = NBT_KEY_PREFIX + "damage_mastery";
	private static final String DISGUISED_AS_UUID_KEY = NBT_KEY_PREFIX + "disguised_as_uuid";
	private static final String DISGUISED_AS_NAME_KEY = NBT_KEY_PREFIX + "disguised_as_name";
	private static final String DISGUISED_AS_LAYERS_KEY = NBT_KEY_PREFIX + "disguised_as_layers";
	public static final double MASTERY_CAP = 100;

	/** Technique weight cap: 1 for the transplant host plus the weight of every held technique. LimitLess = 2, everything else = 1. */
	public static final int TECHNIQUE_WEIGHT_CAP = 4;

	public static final int MAX_WEIGHT_TO_COPY = 3;
	/** The one point past the cap allowed by {@link #canHostWithoutOverweight}'s LimitLess-lock exception. */
	public static final int LIMITLESS_LOCK_OVERFLOW_WEIGHT = TECHNIQUE_WEIGHT_CAP + 1;
	/** Technique count reported while the weight is at {@link #LIMITLESS_LOCK_OVERFLOW_WEIGHT}. */
	public static final int LIMITLESS_LOCK_OVERFLOW_DISPLAY = 3;
	/** The technique waiting to be bound; empty when no bind is in progress. */
	private static final String PENDING_BIND_TECHNIQUE_KEY = NBT_KEY_PREFIX + "pending_bind_technique";
	/** Per-physical-hotbar-slot source technique for multi-source chips. Empty means the slot derives its source from capability bindings. */
	private static final String HOTBAR_SOURCE_TECHNIQUE_PREFIX = NBT_KEY_PREFIX + "hotbar_source_technique_";

	private BrainTransplantPlayerState() {
	}

	/**
	 * Other methods treat an empty result as having no host.
	 */
	public static String getUnlockedTechnique(Player player) {
		return persisted(player).m_128461_(UNLOCKED_TECHNIQUE_KEY);
	}

	/**
	 * Only a server player is sent the packet. syncLockedAbilities runs in every case, because a
	 * new host changes the weight and the host data that trackers see.
	 */
	public static void setUnlockedTechnique(Player player, String technique) {
		persisted(player).m_128359_(UNLOCKED_TECHNIQUE_KEY, technique);
		if (player instanceof ServerPlayer serverPlayer) {
			BrainTransplantNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer), new UnlockedTechniquePacket(technique));
		}
		syncLockedAbilities(player);
	}

	/**
	 * The techniques this player is borrowing through Brain Transplant - the host, the locked techniques
	 * and the active copy. Empty unless the player's real technique is BrainTransplant.
	 */
	public static Set<String> borrowedTechniques(Player player) {
		// The LinkedHashSet keeps the order host, then locks by slot, then copy, and drops
		// duplicates: a LimitLess host together with a LimitLess lock gives one entry.
		Set<String> techniques = new LinkedHashSet<>();
		// When the real technique is not "BrainTransplant", the result is empty even if NBT still
		// holds a host and locks.
		if (!BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player)))
			return techniques;
		String host = getUnlockedTechnique(player);
		if (!host.isEmpty())
			techniques.add(host);
		for (int lock = 1; lock <= MAX_LOCKED_ABILITIES; lock++) {
			String technique = getLockedAbilityTechnique(player, lock);
			// A slot counts only with a nonzero id and a recorded technique, so slots filled by
			// the id-only setLockedAbility are skipped.
			if (getLockedAbility(player, lock) != 0 && !technique.isEmpty())
				techniques.add(technique);
		}
		// Include the copied technique whenever it is active.
		String copied = getActiveCopyTechnique(player);
		if (!copied.isEmpty())
			techniques.add(copied);
		return techniques;
	}

	/**
	 * Every technique Brain Transplant currently knows - the host, all locked copies and the copy-lock slot.
	 */
	public static Set<String> heldTechniques(Player player) {
		// Unlike borrowedTechniques, this has no real-technique check, and it includes the copy
		// lock whether or not ownsCopy holds.
		Set<String> held = new LinkedHashSet<>();
		String host = getUnlockedTechnique(player);
		if (!host.isEmpty())
			held.add(host);
		// An ignoreSlot of 0 matches no slot, because the loop starts at 1, so all five slots are
		// read.
		held.addAll(lockedTechniques(player, 0));
		// Read the copy lock straight from NBT, without requiring CopyHotbarBinding.ownsCopy.
		String copied = getLockedAbilityTechnique(player, COPY_LOCK_SLOT);
		if (getLockedAbility(player, COPY_LOCK_SLOT) != 0 && !copied.isEmpty())
			held.add(copied);
		return held;
	}

	/** The techniques locked into lock slots 1-5, optionally ignoring one slot (the one being replaced). */
	public static Set<String> lockedTechniques(Player player, int ignoreSlot) {
		Set<String> held = new LinkedHashSet<>();
		for (int lock = 1; lock <= MAX_LOCKED_ABILITIES; lock++) {
			String technique = getLockedAbilityTechnique(player, lock);
			// Passing the slot about to be replaced leaves its technique out, so callers can check
			// for duplicates against the other slots only.
			if (lock != ignoreSlot && getLockedAbility(player, lock) != 0 && !technique.isEmpty())
				held.add(technique);
		}
		return held;
	}

	private static PlayerHostPacket hostPacket(ServerPlayer player) {
		// The borrowed set is empty for a player whose real technique is not "BrainTransplant", so
		// trackers then receive only the UUID and the host.
		return new PlayerHostPacket(player.m_20148_(), getUnlockedTechnique(player), borrowedTechniques(player));
	}

	/** The technique the Copied Technique's ability is currently impersonating, or empty if none. */
	public static String getActiveCopyTechnique(Player player) {
		// Both conditions must hold: a nonzero id in COPY_LOCK_SLOT and
		// CopyHotbarBinding.ownsCopy. Otherwise the result is empty even while NBT still names a
		// technique.
		return getLockedAbility(player, COPY_LOCK_SLOT) != 0 && CopyHotbarBinding.ownsCopy(player)
				? getLockedAbilityTechnique(player, COPY_LOCK_SLOT)
				: "";
	}

	/** True once a technique has been picked in Techniques; gates the unlocked UI section. */
	public static boolean hasUnlockedTechnique(Player player) {
		return !getUnlockedTechnique(player).isEmpty();
	}

	/** Stores the unlocked menu's six hotbar ability ids, filling missing entries with 0. */
	public static void setUnlockedMenuAbilityIds(Player player, double[] ids) {
		CompoundTag tag = persisted(player);
		// Keys run from slot 1 to 6. A shorter array is padded with 0 and extra entries are
		// ignored; with length 4, slots 5 and 6 store 0.
		for (int slot = 1; slot <= 6; slot++) {
			tag.m_128347_(UNLOCKED_MENU_ID_PREFIX + slot, slot <= ids.length ? ids[slot - 1] : 0);
		}
	}

	/** The stored damage mastery, capped at {@link #MASTERY_CAP}. */
	public static double getDamageMastery(Player player) {
		// The cap also applies on read, so a stored value above 100 reads as 100.
		return Math.min(MASTERY_CAP, persisted(player).m_128459_(DAMAGE_MASTERY_KEY));
	}

	/** Raises the stored damage mastery to a new observed total, capped at {@link #MASTERY_CAP}; never lowers it. */
	public static void raiseDamageMastery(Player player, double observed) {
		double capped = Math.min(MASTERY_CAP, observed);
		// With 80 stored, an observed 150 stores 100; a later observed 90 fails this test and
		// leaves 100 in place.
		if (capped > getDamageMastery(player))
			persisted(player).m_128347_(DAMAGE_MASTERY_KEY, capped);
	}

	public static double[] getUnlockedMenuAbilityIds(Player player) {
		CompoundTag tag = persisted(player);
		double[] ids = new double[6];
		for (int slot = 1; slot <= 6; slot++)
			ids[slot - 1] = tag.m_128459_(UNLOCKED_MENU_ID_PREFIX + slot);
		return ids;
	}

	public static UUID getDisguisedAsUuid(Player player) {
		CompoundTag tag = persisted(player);
		// Returns null when no UUID is stored; wipeAll checks for that before clearing the
		// disguise.
		return tag.m_128403_(DISGUISED_AS_UUID_KEY) ? tag.m_128342_(DISGUISED_AS_UUID_KEY) : null;
	}

	public static String getDisguisedAsName(Player player) {
		return persisted(player).m_128461_(DISGUISED_AS_NAME_KEY);
	}

	/** The disguise's layers model, or -1 if unknown. */
	public static int getDisguisedAsLayers(Player player) {
		CompoundTag tag = persisted(player);
		// The layers value is stored as a byte, and masking with 0xFF brings back 0 to 255: 200 is
		// stored as -56 and reads back as 200.
		return tag.m_128441_(DISGUISED_AS_LAYERS_KEY) ? tag.m_128445_(DISGUISED_AS_LAYERS_KEY) & 0xFF : -1;
	}

	public static void setDisguisedAs(Player player, UUID uuid, String name, int layersModel) {
		CompoundTag tag = persisted(player);
		tag.m_128362_(DISGUISED_AS_UUID_KEY, uuid);
		tag.m_128359_(DISGUISED_AS_NAME_KEY, name);
		// A negative value removes the key, so the getter returns -1 instead of a stale value.
		// Values above 255 keep only their low byte, so 300 reads back as 44.
		if (layersModel >= 0)
			tag.m_128344_(DISGUISED_AS_LAYERS_KEY, (byte) layersModel);
		else
			tag.m_128473_(DISGUISED_AS_LAYERS_KEY);
	}

	public static void clearDisguise(Player player) {
		CompoundTag tag = persisted(player);
		// Only the NBT is cleared here; wipeAll calls HardcorePossessionDisguise.clear separately,
		// before the keys are dropped.
		tag.m_128473_(DISGUISED_AS_UUID_KEY);
		tag.m_128473_(DISGUISED_AS_NAME_KEY);
		tag.m_128473_(DISGUISED_AS_LAYERS_KEY);
	}

	/** Re-pushes the unlocked technique and locked abilities to the client. */
	public static void resyncToClient(Player player) {
		// Writing back the current host is done only to resend UnlockedTechniquePacket. Because
		// setUnlockedTechnique also syncs, the lock and weight packets go out twice.
		setUnlockedTechnique(player, getUnlockedTechnique(player));
		syncLockedAbilities(player);
	}

	public static double getSavedMastery(Player player, String technique) {
		return persisted(player).m_128459_(SAVED_MASTERY_PREFIX + technique);
	}

	public static double getSavedMasteryXp(Player player, String technique) {
		return persisted(player).m_128459_(SAVED_MASTERY_XP_PREFIX + technique);
	}

	/** Saves a technique's mastery and mastery XP. */
	public static void saveMastery(Player player, String technique, double mastery, double masteryXp) {
		// An empty technique is skipped, so no mastery key ever ends at the bare prefix.
		if (technique.isEmpty())
			return;
		CompoundTag tag = persisted(player);
		tag.m_128347_(SAVED_MASTERY_PREFIX + technique, mastery);
		tag.m_128347_(SAVED_MASTERY_XP_PREFIX + technique, masteryXp);
	}

	/** The ability id in one lock slot, or 0 if the slot is empty. */
	public static double getLockedAbility(Player player, int slot) {
		return persisted(player).m_128459_(LOCKED_ABILITY_KEY_PREFIX + slot);
	}

	/** The technique a locked ability belongs to, or empty if none has been recorded. */
	public static String getLockedAbilityTechnique(Player player, int slot) {
		return persisted(player).m_128461_(LOCKED_ABILITY_KEY_PREFIX + slot + "_technique");
	}

	/** True if this exact technique ability is already occupying a lock slot. */
	public static boolean isAbilityLocked(Player player, String technique, double abilityId) {
		return findLockSlot(player, technique, abilityId) != 0;
	}

	/** The lock slot that holds exactly this technique and ability id, or 0 if none does. */
	public static int findLockSlot(Player player, String technique, double abilityId) {
		for (int slot = 1; slot <= MAX_LOCKED_ABILITIES; slot++) {
			// The id is compared with exact double equality and the technique must match too, so
			// the same id under another technique is not found. The lowest matching slot wins.
			if (getLockedAbility(player, slot) == abilityId && getLockedAbilityTechnique(player, slot).equals(technique))
				return slot;
		}
		return 0;
	}

	public static int getCopyCarrierSlot(Player player) {
		// Stored under the copy lock's prefix, so wipeAll's key removal keeps it; wipeAll then
		// resets it to 0 itself.
		return persisted(player).m_128451_(LOCKED_ABILITY_KEY_PREFIX + COPY_LOCK_SLOT + "_carrier_slot");
	}

	public static void setCopyCarrierSlot(Player player, int carrierSlot) {
		// The carrier slot is part of LockedAbilitiesPacket, so it is resent right away.
		persisted(player).m_128405_(LOCKED_ABILITY_KEY_PREFIX + COPY_LOCK_SLOT + "_carrier_slot", carrierSlot);
		syncLockedAbilities(player);
	}

	/** A technique's weight: LimitLess is worth 2, everything else 1. */
	private static int weightOf(String technique) {
		// Only the exact string "LimitLess" weighs 2; an empty or unknown technique weighs 1.
		return "LimitLess".equals(technique) ? 2 : 1;
	}

	/** The player's current technique weight: 1 for the transplant host, plus the weight of their unlocked technique and every technique in a lock slot, with a shared technique counted once. */
	public static int currentTechniqueWeight(Player player) {
		// The starting 1 stands for the transplant host. Duplicates are removed only among lock
		// slots, so the host and a lock of the same technique both count: a LimitLess host with
		// one LimitLess lock gives 1 + 2 + 2 = 5. The copy lock slot is never counted.
		int weight = 1;
		String unlocked = getUnlockedTechnique(player);
		if (!unlocked.isEmpty())
			weight += weightOf(unlocked);
		for (String lockedTechnique : distinctLockedTechniques(player))
			weight += weightOf(lockedTechnique);
		return weight;
	}

	/** True if becoming {@code technique}'s vessel won't put the player over {@link #TECHNIQUE_WEIGHT_CAP} - except that hosting LimitLess one weight over the cap is allowed while a LimitLess copy is already locked. */
	public static boolean canHostWithoutOverweight(Player player, String technique) {
		String oldHost = getUnlockedTechnique(player);
		// The old host's weight is swapped for the new one's. With no host and one LimitLess lock
		// the weight is 3: hosting LimitLess gives 5, which is allowed only through the LimitLess
		// exception, while a weight-1 technique gives 4, within the cap.
		int newWeight = currentTechniqueWeight(player) - (oldHost.isEmpty() ? 0 : weightOf(oldHost)) + weightOf(technique);
		return newWeight <= TECHNIQUE_WEIGHT_CAP
				|| (newWeight == LIMITLESS_LOCK_OVERFLOW_WEIGHT && "LimitLess".equals(technique) && isTechniqueAlreadyLocked(player, "LimitLess"));
	}

	/** True when the player's combined technique weight has overflowed the normal {@link #TECHNIQUE_WEIGHT_CAP} by exactly one point, only reachable through {@link #canHostWithoutOverweight}'s LimitLess-lock exception above. */
	public static boolean isLimitlessLockOverflow(Player player) {
		return currentTechniqueWeight(player) == LIMITLESS_LOCK_OVERFLOW_WEIGHT;
	}

	/** The current technique weight for display, against {@link #TECHNIQUE_WEIGHT_CAP}. */
	public static int currentTechniqueCount(Player player) {
		// Any weight other than LIMITLESS_LOCK_OVERFLOW_WEIGHT is reported unchanged.
		int weight = currentTechniqueWeight(player);
		// The overflow state displays as LIMITLESS_LOCK_OVERFLOW_DISPLAY.
		return weight == LIMITLESS_LOCK_OVERFLOW_WEIGHT ? LIMITLESS_LOCK_OVERFLOW_DISPLAY : weight;
	}

	/** True if the technique occupies a non-empty lock slot. */
	public static boolean isTechniqueAlreadyLocked(Player player, String technique) {
		for (int slot = 1; slot <= MAX_LOCKED_ABILITIES; slot++) {
			if (getLockedAbility(player, slot) != 0 && technique.equals(getLockedAbilityTechnique(player, slot)))
				return true;
		}
		return false;
	}

	/** The distinct techniques currently held in lock slots. */
	private static Set<String> distinctLockedTechniques(Player player) {
		// A plain HashSet is enough because only the weights are summed and order does not matter.
		Set<String> techniques = new HashSet<>();
		for (int slot = 1; slot <= MAX_LOCKED_ABILITIES; slot++) {
			if (getLockedAbility(player, slot) == 0)
				continue;
			String technique = getLockedAbilityTechnique(player, slot);
			if (!technique.isEmpty())
				techniques.add(technique);
		}
		return techniques;
	}

	/**
	 * Counts nonzero ids even when no technique is recorded, unlike distinctLockedTechniques.
	 */
	public static int countLockedAbilities(Player player) {
		int count = 0;
		for (int slot = 1; slot <= MAX_LOCKED_ABILITIES; slot++) {
			if (getLockedAbility(player, slot) != 0)
				count++;
		}
		return count;
	}

	/**
	 * Returns 0 when all five slots hold abilities; callers must treat 0 as full.
	 */
	public static int firstEmptyLockSlot(Player player) {
		for (int slot = 1; slot <= MAX_LOCKED_ABILITIES; slot++) {
			if (getLockedAbility(player, slot) == 0)
				return slot;
		}
		return 0;
	}

	/** Locks an ability by id only, clearing its recorded technique. */
	public static void setLockedAbility(Player player, int slot, double abilityId) {
		// Only the id and the technique are written; any _desc and _cost keys from an earlier lock
		// stay in place.
		CompoundTag tag = persisted(player);
		tag.m_128347_(LOCKED_ABILITY_KEY_PREFIX + slot, abilityId);
		tag.m_128359_(LOCKED_ABILITY_KEY_PREFIX + slot + "_technique", "");
		syncLockedAbilities(player);
	}

	/** Locks an ability together with its technique, description and chant cost. */
	public static void setLockedAbility(Player player, int slot, double abilityId, String technique, String description, double chantCost) {
		CompoundTag tag = persisted(player);
		tag.m_128347_(LOCKED_ABILITY_KEY_PREFIX + slot, abilityId);
		tag.m_128359_(LOCKED_ABILITY_KEY_PREFIX + slot + "_technique", technique);
		tag.m_128359_(LOCKED_ABILITY_KEY_PREFIX + slot + "_desc", description);
		tag.m_128347_(LOCKED_ABILITY_KEY_PREFIX + slot + "_cost", chantCost);
		syncLockedAbilities(player);
	}

	/** The locked ability's description, or empty if none was recorded. */
	public static String getLockedAbilityDescription(Player player, int slot) {
		return persisted(player).m_128461_(LOCKED_ABILITY_KEY_PREFIX + slot + "_desc");
	}

	/** The locked ability's chant cost, or 0 if none was recorded. */
	public static double getLockedAbilityChantCost(Player player, int slot) {
		return persisted(player).m_128459_(LOCKED_ABILITY_KEY_PREFIX + slot + "_cost");
	}

	/** The technique waiting to be bound (empty = no bind in progress). */
	public static String getPendingBindTechnique(Player player) {
		return persisted(player).m_128461_(PENDING_BIND_TECHNIQUE_KEY);
	}

	public static void setPendingBindTechnique(Player player, String technique) {
		// A null technique is stored as empty, which the getter reads as no bind in progress.
		persisted(player).m_128359_(PENDING_BIND_TECHNIQUE_KEY, technique == null ? "" : technique);
	}

	/** The source technique chosen for a physical hotbar slot, or empty if it derives from capability bindings. */
	public static String getHotbarSlotSourceTechnique(Player player, int physicalSlot) {
		return persisted(player).m_128461_(HOTBAR_SOURCE_TECHNIQUE_PREFIX + physicalSlot);
	}

	/** Records or clears the source technique a physical hotbar slot should open. */
	public static void setHotbarSlotSourceTechnique(Player player, int physicalSlot, String technique) {
		// A null or empty technique removes the key instead of storing an empty string.
		if (technique == null || technique.isEmpty())
			clearHotbarSlotSourceTechnique(player, physicalSlot);
		else
			persisted(player).m_128359_(HOTBAR_SOURCE_TECHNIQUE_PREFIX + physicalSlot, technique);
	}

	/** Drops a physical slot's multi-source preference, returning that slot to capability-derived source binding. */
	public static void clearHotbarSlotSourceTechnique(Player player, int physicalSlot) {
		persisted(player).m_128473_(HOTBAR_SOURCE_TECHNIQUE_PREFIX + physicalSlot);
	}

	/** Clears lock slots 1-5. */
	public static void clearLockedAbilities(Player player) {
		// Leaves the _desc and _cost keys and the copy lock slot untouched.
		CompoundTag tag = persisted(player);
		for (int slot = 1; slot <= MAX_LOCKED_ABILITIES; slot++) {
			tag.m_128347_(LOCKED_ABILITY_KEY_PREFIX + slot, 0);
			tag.m_128359_(LOCKED_ABILITY_KEY_PREFIX + slot + "_technique", "");
		}
		syncLockedAbilities(player);
	}

	/** Pushes the lock slots and technique weight to the player's own client, and the host data to trackers. */
	public static void syncLockedAbilities(Player player) {
		// On the client nothing is sent here, and syncTechniqueWeight is server-only too, so the
		// whole call does nothing there.
		if (player instanceof ServerPlayer serverPlayer) {
			double[] ids = new double[MAX_LOCKED_ABILITIES];
			String[] techniques = new String[MAX_LOCKED_ABILITIES];
			for (int slot = 1; slot <= MAX_LOCKED_ABILITIES; slot++) {
				ids[slot - 1] = getLockedAbility(player, slot);
				techniques[slot - 1] = getLockedAbilityTechnique(player, slot);
			}
			// The copy lock is sent separately; empty while the copy isn't owned.
			String activeCopy = getActiveCopyTechnique(player);
			int carrierSlot = getCopyCarrierSlot(player);
			BrainTransplantNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer),
					new LockedAbilitiesPacket(ids, techniques, activeCopy, carrierSlot));
			// Keep trackers' host knowledge in sync.
			BrainTransplantNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> serverPlayer), hostPacket(serverPlayer));
		}
		// The weight is sent after the locks, so the client receives the lock data first.
		syncTechniqueWeight(player);
	}

	private static void syncTechniqueWeight(Player player) {
		if (player instanceof ServerPlayer serverPlayer) {
			BrainTransplantNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer),
					new TechniqueWeightPacket(currentTechniqueWeight(player), currentTechniqueCount(player)));
		}
	}

	/**
	 * Strips all Brain Transplant state except the copy lock: snapshots the host, lock slots, copy carrier
	 * slot and menu ids, clears the disguise and stored keys, then clears the matching hotbar bindings.
	 */
	public static void wipeAll(Player player) {
		// Translation ends first, then the host, locks, carrier slot and menu ids are snapshotted,
		// because once the prefixed keys are removed below these getters can no longer return the
		// old values.
		AddonAbilityCastTranslator.endTranslation(player);
		String savedHost = getUnlockedTechnique(player);
		double[] savedLocked = new double[MAX_LOCKED_ABILITIES];
		for (int slot = 1; slot <= MAX_LOCKED_ABILITIES; slot++)
			savedLocked[slot - 1] = getLockedAbility(player, slot);
		int savedCarrierSlot = getCopyCarrierSlot(player);
		double[] savedMenuIds = getUnlockedMenuAbilityIds(player);
		// The disguise is cleared while its UUID can still be read; after the key removal,
		// getDisguisedAsUuid would return null.
		if (player instanceof ServerPlayer serverPlayer && getDisguisedAsUuid(player) != null)
			HardcorePossessionDisguise.clear(serverPlayer);
		// Drop every stored key except the copy lock's.
		persisted(player).m_128431_().removeIf(key -> key.startsWith(NBT_KEY_PREFIX)
				&& !key.startsWith(LOCKED_ABILITY_KEY_PREFIX + COPY_LOCK_SLOT));
		// If the capability is absent, the hotbar clean-up is skipped, but the NBT keys have
		// already been removed.
		player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
			// The copy ability id 53 is exempt from clearing only when the capability's Technique
			// is "Cursed Partners".
			boolean genuineCopyHost = "Cursed Partners".equals(vars.Technique);
			// Clear the copy carrier slot, copy placeholders, and copy abilities not owned by a genuine copy host.
			for (int physicalSlot = 1; physicalSlot <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS; physicalSlot++) {
				// The slot value is truncated to an int before it is compared with the ids below.
				int slotAbilityId = (int) CopyHotbarBinding.readSlot(vars, physicalSlot);
				// A slot is cleared if it is the snapshotted copy carrier, holds id 9002, or holds
				// id 53 without a genuine copy host.
				if (physicalSlot == savedCarrierSlot
						|| slotAbilityId == CopyHotbarBinding.CURSED_PARTNERS_VARIANT_ABILITY_ID
						|| (slotAbilityId == CopyHotbarBinding.COPY_ABILITY_ID && !genuineCopyHost)) {
					SecondaryTechniqueAbilities.clearHotbarSlot(vars, physicalSlot);
				}
			}
			// Clear the old host's bindings, keeping the native copy ability for a genuine copy host.
			double[] copyAwareMenuIds = genuineCopyHost ? new double[]{CopyHotbarBinding.COPY_ABILITY_ID} : new double[0];
			// The old host's bindings are cleared three ways: by technique name, by the
			// snapshotted menu ids and by addon technique, each time passing the same exemption
			// array.
			if (!savedHost.isEmpty()) {
				SecondaryTechniqueAbilities.clearHotbarBindings(vars, savedHost, copyAwareMenuIds);
				SecondaryTechniqueAbilities.clearHotbarBindings(vars, savedMenuIds, copyAwareMenuIds);
				SecondaryTechniqueAbilities.clearHotbarBindingsForAddonTechnique(vars, savedHost, copyAwareMenuIds);
			}
			// Clear the bindings of every ability that was in lock slots 1-5.
			for (double id : savedLocked) if (id != 0)
				SecondaryTechniqueAbilities.clearHotbarBindings(vars, id, id, copyAwareMenuIds);
			// Any pending bind in the capability is dropped along with the NBT pending bind key.
			SecondaryTechniqueAbilities.clearPendingBind(vars);
			// Player variables are synced once, after all hotbar edits.
			vars.syncPlayerVariables(player);
		});
		// The carrier was cleared above; reset the carrier slot pointer.
		setCopyCarrierSlot(player, 0);
		// Runs after the wipe, so the client receives an empty host, zeroed locks and the
		// recalculated weight.
		resyncToClient(player);
	}

	private static CompoundTag persisted(Player player) {
		// Fetches the PERSISTED_NBT_TAG child compound of the player's persistent data.
		CompoundTag data = player.getPersistentData();
		CompoundTag persisted = data.m_128469_(Player.PERSISTED_NBT_TAG);
		// When the data has no such key yet, the compound just obtained is stored under it, so
		// later writes end up in the player's data.
		if (!data.m_128441_(Player.PERSISTED_NBT_TAG)) {
			data.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
		}
		return persisted;
	}

	// Sends a player's host data to each player that starts tracking them.
	@Mod.EventBusSubscriber(modid = BrainTransplantAddon.MOD_ID)
	public static final class HostTracking {
		private HostTracking() {
		}

		@SubscribeEvent
		public static void onStartTracking(PlayerEvent.StartTracking event) {
			// Only player targets send host data, and the packet goes only to the tracking player,
			// not to the target.
			if (event.getTarget() instanceof ServerPlayer target && event.getEntity() instanceof ServerPlayer tracker) {
				BrainTransplantNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> tracker), hostPacket(target));
			}
		}
	}
}
