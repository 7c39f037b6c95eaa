/*
 * Keeps the hotbar's AbilityNum1 to AbilityNum22 fields in step with the Brain Transplant copy
 * state. One carrier slot shows either the copy identity (53 or 9002) or the copied ability id
 * held in locked slot 6, and the carrier index is stored in BrainTransplantPlayerState. Slots are
 * read and written by reflection on field names, so every scan walks slots 1 through
 * MAX_ABILITY_NUM_SLOTS, and a missing field reads as -1 and never matches. Callers bind with
 * bindCopiedAbility, restore with restoreCopyIdentity or clearIfStuck, and prune with
 * enforceUniqueBinding, while dropCopyIfNotOwned reads slot state first and defers its wipe. Each
 * mutator syncs player variables only when it changed a value.
 */
package com.qualatro.braintransplant;

import cursedfate.network.CursedfateModVariables;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Binds the copy slot's hotbar entry between the copy identity (ability id 53,
 * or 9002 for Cursed Partners hosts) and the copied ability.
 */
public final class CopyHotbarBinding {

    private CopyHotbarBinding() {}

    /** The copy identity ability id. */
    public static final double COPY_ABILITY_ID = 53.0;

    /** The copy identity ability id shown for Cursed Partners hosts. */
    public static final double CURSED_PARTNERS_VARIANT_ABILITY_ID = 9002.0;

    /** Highest AbilityNumN slot the loadout manages. */
    public static final int MAX_ABILITY_NUM_SLOTS = 22;

    /**
     * The identity value the copy slot should display: a Cursed Partners host
     * gets 9002, everyone else 53.
     */
    public static double copyIdentityFor(Player player) {
        // Only the exact string "Cursed Partners" picks the variant; a null technique falls
        // through to 53 because equals is called on the literal.
        return "Cursed Partners".equals(
                BrainTransplantPlayerState.getUnlockedTechnique(player))
                ? CURSED_PARTNERS_VARIANT_ABILITY_ID : COPY_ABILITY_ID;
    }

    /** True when an AbilityNumN id IS the copy identity (53, or the 9002 variant), not a copied ability. */
    public static boolean isCopyIdentity(double abilityId) {
        // Truncating to int makes fractional ids match as well, e.g. 53.7 counts as the identity,
        // while the -1.0 that readSlot returns for a missing field never does.
        int id = (int) abilityId;
        return id == (int) COPY_ABILITY_ID || id == (int) CURSED_PARTNERS_VARIANT_ABILITY_ID;
    }

    /** True when the player still owns the copy ability. */
    public static boolean ownsCopy(Player player) {
        // A Cursed Partners host owns copy outright; anyone else owns it only while
        // isAbilityLocked reports id 53 under the technique "Cursed Partners".
        return "Cursed Partners".equals(BrainTransplantPlayerState.getUnlockedTechnique(player))
                || BrainTransplantPlayerState.isAbilityLocked(player, "Cursed Partners", COPY_ABILITY_ID);
    }

    /**
     * If a Brain Transplant user no longer owns the copy ability, switches off
     * a toggled copied ability and, a tick later, cleans up a copied addon
     * technique and clears the copy slots from the hotbar.
     */
    public static void dropCopyIfNotOwned(ServerPlayer player) {
        // Only Brain Transplant users who have lost the copy are handled; everyone else returns
        // without touching the hotbar.
        if (!BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player))
                || ownsCopy(player)) {
            return;
        }
        CursedfateModVariables.PlayerVariables pv = playerVariablesOf(player);
        if (pv == null) {
            return;
        }
        // Computed before the toggle-off and the deferred wipe, because clearCopySlots empties the
        // very carrier and identity slots this check scans for.
        boolean addonLeaves = copiedAddonOnHotbar(player);
        switchOffCopiedToggle(player); // must read the slot state before the wipe
        // The wipe runs later through AddonAbilityPress.thenRun, so ownership is checked again
        // inside the callback; pv and addonLeaves stay the values captured in this call.
        AddonAbilityPress.thenRun(player, () -> {
            if (ownsCopy(player)) {
                return; // owns the copy again by now; nothing was lost
            }
            if (addonLeaves) {
                AddonDeathCleanup.run(player, copiedTechniqueLeaving(player));
            }
            clearCopySlots(player, pv);
        });
    }

    /**
     * The copied technique that leaves with the copy, minus the user's own
     * unlocked technique and the techniques still locked in lock slots 1 to 5.
     */
    public static Set<String> copiedTechniqueLeaving(ServerPlayer player) {
        // Starts from the single technique behind locked slot 6 and subtracts what the player
        // keeps. For example, a copied "Shrine" while a lock slot still locks "Shrine" yields an empty
        // set, so the cleanup removes nothing.
        Set<String> leaving = new LinkedHashSet<>(List.of(
                BrainTransplantPlayerState.getLockedAbilityTechnique(player, BrainTransplantPlayerState.COPY_LOCK_SLOT)));
        leaving.remove(BrainTransplantPlayerState.getUnlockedTechnique(player));
        leaving.removeAll(BrainTransplantPlayerState.lockedTechniques(player, 0));
        return leaving;
    }

    /**
     * True when the copied ability belongs to an addon technique AND a copy
     * slot is on the hotbar — the cases {@link #dropCopyIfNotOwned} must clean up.
     */
    public static boolean copiedAddonOnHotbar(ServerPlayer player) {
        CursedfateModVariables.PlayerVariables pv = playerVariablesOf(player);
        // With no copied ability (slot 6 id 0) there is nothing addon-specific to clean up.
        if (pv == null || BrainTransplantPlayerState.getLockedAbility(player, BrainTransplantPlayerState.COPY_LOCK_SLOT) == 0.0) {
            return false;
        }
        String technique = BrainTransplantPlayerState.getLockedAbilityTechnique(player, BrainTransplantPlayerState.COPY_LOCK_SLOT);
        if (!AddonDeathCleanup.isAddonTechnique(technique)) {
            return false;
        }
        int carrier = BrainTransplantPlayerState.getCopyCarrierSlot(player);
        // Either the stored carrier index or any slot showing the identity counts; a stored
        // carrier of 0 never matches because the loop starts at 1.
        for (int slot = 1; slot <= MAX_ABILITY_NUM_SLOTS; slot++) {
            if (slot == carrier || isCopyIdentity(readSlot(pv, slot))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears every identity slot plus the stored carrier slot, so a carrier holding the copied id
     * is emptied along with any stray identity slots, and then the stored carrier is reset to 0.
     */
    private static void clearCopySlots(ServerPlayer player, CursedfateModVariables.PlayerVariables pv) {
        int carrier = BrainTransplantPlayerState.getCopyCarrierSlot(player);
        boolean changed = false;
        for (int i = 1; i <= MAX_ABILITY_NUM_SLOTS; i++) {
            if (isCopyIdentity(readSlot(pv, i)) || i == carrier) {
                SecondaryTechniqueAbilities.clearHotbarSlot(pv, i);
                changed = true;
            }
        }
        if (carrier != 0) {
            BrainTransplantPlayerState.setCopyCarrierSlot(player, 0);
        }
        if (changed) {
            pv.syncPlayerVariables(player);
        }
    }

    /**
     * Keeps exactly one copy slot (the stored carrier when it is in range,
     * else the lowest-numbered one) and clears the rest.
     */
    public static void enforceUniqueBinding(ServerPlayer player) {
        CursedfateModVariables.PlayerVariables pv = playerVariablesOf(player);
        if (pv == null) {
            return;
        }
        int carrier = BrainTransplantPlayerState.getCopyCarrierSlot(player);
        // An out-of-range stored carrier, including 0, leaves keep at 0, so the first matching
        // slot found becomes the survivor.
        int keep = (carrier >= 1 && carrier <= MAX_ABILITY_NUM_SLOTS) ? carrier : 0;
        boolean changed = false;
        for (int i = 1; i <= MAX_ABILITY_NUM_SLOTS; i++) {
            // Only identity slots and the stored carrier take part; every other slot is left
            // alone.
            if (!isCopyIdentity(readSlot(pv, i)) && i != carrier) {
                continue;
            }
            // With carrier 0 and identities in slots 3 and 7, keep becomes 3 and slot 7 is zeroed.
            // With carrier 7, keep is 7 from the start and slot 3 is zeroed.
            if (keep == 0) {
                keep = i;
            } else if (i != keep) {
                writeSlot(pv, i, 0.0);
                changed = true;
            }
        }
        if (changed) {
            pv.syncPlayerVariables(player);
        }
    }

    /**
     * Switches off the copied ability in every copy slot where it is toggled
     * on, by pressing that slot with the copied ability id.
     *
     * Returns true when a copied ability exists (whether or not any slot was
     * toggled), false otherwise.
     */
    public static boolean switchOffCopiedToggle(ServerPlayer player) {
        CursedfateModVariables.PlayerVariables pv = playerVariablesOf(player);
        int carrier = BrainTransplantPlayerState.getCopyCarrierSlot(player);
        double abilityId = BrainTransplantPlayerState.getLockedAbility(player, BrainTransplantPlayerState.COPY_LOCK_SLOT);
        // The capability and carrier are fetched before this check; the early false covers both a
        // missing capability and having no copied ability.
        if (pv == null || abilityId == 0.0) {
            return false;
        }
        // Collect every toggled slot first, then press each one.
        List<Integer> armed = new ArrayList<>();
        // Selection finishes before any press, so every slot is judged on the state from before
        // the first dispatchPress.
        for (int slot = 1; slot <= MAX_ABILITY_NUM_SLOTS; slot++) {
            if ((slot == carrier || isCopyIdentity(readSlot(pv, slot)))
                    && SecondaryTechniqueAbilities.toggledAbilityIn(pv, slot) == abilityId) {
                armed.add(slot);
            }
        }
        for (int slot : armed) {
            SecondaryTechniqueAbilities.dispatchPress(player, pv, slot, abilityId);
        }
        return true;
    }

    /**
     * Rewrites every slot holding a copy identity to the identity matching
     * the current host (53 or 9002).
     */
    public static void refreshCopyIdentityForHost(ServerPlayer player) {
        CursedfateModVariables.PlayerVariables pv = playerVariablesOf(player);
        if (pv == null) {
            return;
        }
        double identity = copyIdentityFor(player);
        boolean changed = false;
        for (int slot = 1; slot <= MAX_ABILITY_NUM_SLOTS; slot++) {
            double value = readSlot(pv, slot);
            // Skips non-identity slots and slots already showing the right value, so a host change
            // from 53 to 9002 rewrites only the stale slots and syncs once.
            if (!isCopyIdentity(value) || (int) value == (int) identity) {
                continue;
            }
            writeSlot(pv, slot, identity);
            changed = true;
        }
        if (changed) {
            pv.syncPlayerVariables(player);
        }
    }

    /**
     * Initial binding at copy time: overwrites the carrier slot's copy identity
     * with the copied ability id. If the stored carrier is out of range or no
     * longer shows the identity, the slot holding the identity is looked up
     * and stored instead.
     */
    public static void bindCopiedAbility(ServerPlayer player, double copiedAbilityId) {
        CursedfateModVariables.PlayerVariables pv = playerVariablesOf(player);
        if (pv == null) {
            return;
        }
        int carrier = BrainTransplantPlayerState.getCopyCarrierSlot(player);
        // Reacquire the real slot if the stored one is stale, so the copied id
        // never lands on a non-copy slot.
        if (carrier < 1 || carrier > MAX_ABILITY_NUM_SLOTS || !isCopyIdentity(readSlot(pv, carrier))) {
            carrier = findRealSlotHoldingCopyIdentity(pv);
            BrainTransplantPlayerState.setCopyCarrierSlot(player, carrier);
        }
        if (carrier != 0) {
            writeSlot(pv, carrier, copiedAbilityId);
            pv.syncPlayerVariables(player);
        }
    }

    /**
     * Restores the carrier slot to the copy-identity value and clears the
     * stored slot.
     */
    public static void restoreCopyIdentity(ServerPlayer player) {
        int carrier = BrainTransplantPlayerState.getCopyCarrierSlot(player);
        // The slot overload ignores out-of-range values, so a stored carrier of 0 simply gets
        // reset to 0 again.
        restoreCopyIdentity(player, carrier);
        BrainTransplantPlayerState.setCopyCarrierSlot(player, 0);
    }

    /**
     * Self-heal: when a carrier slot is stored but no copied ability is held,
     * restores the slot's copy identity, clears the stored slot and syncs.
     */
    public static void clearIfStuck(ServerPlayer player) {
        int carrier = BrainTransplantPlayerState.getCopyCarrierSlot(player);
        if (carrier == 0) {
            return;
        }
        // A held copied ability means the carrier is legitimately bound, so it is not stuck.
        if (BrainTransplantPlayerState.getLockedAbility(player, BrainTransplantPlayerState.COPY_LOCK_SLOT) != 0.0) {
            return;
        }
        restoreCopyIdentity(player, carrier);
        BrainTransplantPlayerState.setCopyCarrierSlot(player, 0);
        // Unlike restoreCopyIdentity(ServerPlayer), this also syncs the locked-ability state after
        // resetting the carrier.
        BrainTransplantPlayerState.syncLockedAbilities(player);
    }

    /** Writes the copy-icon identity value to a known slot (no-op if out of range). */
    public static void restoreCopyIdentity(Player player, int slot) {
        if (slot < 1 || slot > MAX_ABILITY_NUM_SLOTS) {
            return;
        }
        CursedfateModVariables.PlayerVariables pv = playerVariablesOf(player);
        if (pv == null) {
            return;
        }
        double identity = copyIdentityFor(player);
        // Compares integer parts, so a slot already showing the right identity causes no write and
        // no sync.
        if ((int) readSlot(pv, slot) != (int) identity) {
            writeSlot(pv, slot, identity);
            pv.syncPlayerVariables(player);
        }
    }

    /**
     * Prefers AbilityNumHeld when that slot holds the copy identity, then
     * scans slot order for any copy identity value.
     */
    static int findRealSlotHoldingCopyIdentity(CursedfateModVariables.PlayerVariables pv) {
        // AbilityNumHeld is truncated to a slot number, and a held slot showing the identity beats
        // a lower-numbered one: with identities in 2 and 5 and slot 5 held, the result is 5.
        int held = (int) pv.AbilityNumHeld;
        if (held >= 1 && held <= MAX_ABILITY_NUM_SLOTS && isCopyIdentity(readSlot(pv, held))) {
            return held;
        }
        for (int slot = 1; slot <= MAX_ABILITY_NUM_SLOTS; slot++) {
            if (isCopyIdentity(readSlot(pv, slot))) {
                return slot;
            }
        }
        // 0 means no slot shows the identity, and callers treat it as having no carrier.
        return 0;
    }

    /**
     * Reads field AbilityNum<slot> by name; the value is unboxed as Double, and a missing field
     * gives -1.0.
     */
    public static double readSlot(CursedfateModVariables.PlayerVariables pv, int slot) {
        try {
            return (Double) pv.getClass().getField("AbilityNum" + slot).get(pv);
        } catch (ReflectiveOperationException e) {
            return -1.0;
        }
    }

    /**
     * Sets AbilityNum<slot> by reflection without syncing; each caller decides whether to sync
     * afterwards.
     */
    public static void writeSlot(CursedfateModVariables.PlayerVariables pv, int slot, double value) {
        try {
            pv.getClass().getField("AbilityNum" + slot).set(pv, value);
        } catch (ReflectiveOperationException e) {
            // no such slot field; nothing to write.
        }
    }

    /** True while a slot's ability is mid-cooldown or toggled on. */
    public static boolean isSlotBusy(CursedfateModVariables.PlayerVariables pv, int slot) {
        // Reads abilitycooldown<slot> and toggledability<slot> by name; any positive cooldown or a
        // true toggle marks the slot busy.
        try {
            double cooldown = (Double) pv.getClass().getField("abilitycooldown" + slot).get(pv);
            boolean toggled = (Boolean) pv.getClass().getField("toggledability" + slot).get(pv);
            return cooldown > 0 || toggled;
        } catch (ReflectiveOperationException e) {
            return false; // unreadable slot: treat as free.
        }
    }

    /**
     * Null when the capability is absent; the methods in this class check for that and back out.
     */
    private static CursedfateModVariables.PlayerVariables playerVariablesOf(Player player) {
        return player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }
}
