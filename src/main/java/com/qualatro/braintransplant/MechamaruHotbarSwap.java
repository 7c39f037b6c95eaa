/*
 * Swaps a Brain Transplant player's ability state between their own body and a puppet body,
 * keeping the set-aside copy in the player's persisted NBT compound. Entering takes two steps:
 * onEnterPuppet switches off the outer toggles and queues finishEnterPuppet behind any pending
 * ability presses. finishEnterPuppet then exchanges the 22 hotbar slots, source techniques, chant
 * states, cooldowns, the copy carrier slot and, when needed, mastery, and sets the active flag.
 * onSwitchPuppet only trades cooldowns between puppet bodies, onExitPuppet reverses the enter
 * swap, and discardSwap drops the outer copy without restoring it. Cooldowns of unloaded bodies
 * are stored as remaining units and counted down by advanceStoredCooldowns.
 */
package com.qualatro.braintransplant;

import com.qualatro.addonpatcher.AddonAbilityCastTranslator;
import com.qualatro.braintransplant.compat.MechamaruPuppetIdentity;
import com.qualatro.braintransplant.compat.OptionalCompat;

import cursedfate.network.CursedfateModVariables;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * While the player is inside a puppet, the outer body's hotbar, chant state, cooldowns and mastery are put aside and the puppet's are loaded in their place.
 *
 * Puppet cooldowns are kept per puppet body.
 */
public final class MechamaruHotbarSwap {

    /**
     * The technique whose hotbar and mastery are loaded while inside a puppet.
     */
    public static final String PUPPET_TECHNIQUE = "Puppet Manipulation";

    // Persistent keys.
    private static final String NBT_KEY_PREFIX = "cursedfate_brain_transplant_mecha_";
    /**
     * Every swap method checks this flag, so an enter is not applied over an active swap and
     * switch or exit do nothing without one.
     */
    private static final String ACTIVE_KEY = NBT_KEY_PREFIX + "hotbar_active";
    private static final String OUTER_SLOT_PREFIX = NBT_KEY_PREFIX + "outer_slot_";
    /**
     * Puppet slots and chants stay in the tag after exit, so the next enter reloads the same
     * puppet hotbar; unlike cooldowns, they are not kept per puppet.
     */
    private static final String PUPPET_SLOT_PREFIX = NBT_KEY_PREFIX + "puppet_slot_";
    private static final String OUTER_COOLDOWN_PREFIX = NBT_KEY_PREFIX + "outer_cd_";
    /**
     * The full key is this prefix, the normalized puppet id, an underscore and the slot number.
     * For example, slot 7 of a puppet with no id uses the prefix followed by "unknown_7".
     */
    private static final String PUPPET_COOLDOWN_PREFIX = NBT_KEY_PREFIX + "puppet_cd_";
    /** Current puppet body UUID while puppet slots are loaded. */
    private static final String CURRENT_PUPPET_ID_KEY = NBT_KEY_PREFIX + "current_puppet_id";
    /** Set when the outer mastery was put aside for the puppet's. */
    private static final String MASTERY_BORROWED_KEY = NBT_KEY_PREFIX + "mastery_borrowed";
    private static final String OUTER_MASTERY_KEY = NBT_KEY_PREFIX + "outer_mastery";
    private static final String OUTER_MASTERY_XP_KEY = NBT_KEY_PREFIX + "outer_mastery_xp";
    /** Per-slot casting-channel state, backed up like hotbar slots and cooldowns. */
    private static final String OUTER_CHANT_PREFIX = NBT_KEY_PREFIX + "outer_chant_";
    private static final String PUPPET_CHANT_PREFIX = NBT_KEY_PREFIX + "puppet_chant_";
    /** 0 = no copy carrier slot at swap time. */
    private static final String OUTER_COPY_CARRIER_KEY = NBT_KEY_PREFIX + "outer_copy_carrier";
    /** Stored outer toggle entries, cleared with the swap. */
    private static final String OUTER_TOGGLE_PREFIX = NBT_KEY_PREFIX + "outer_toggle_";
    /** The outer body's source technique for slot n, restored on exit. */
    private static final String OUTER_SOURCE_PREFIX = NBT_KEY_PREFIX + "outer_source_";
    /** Stored puppet toggle entries, cleared with the swap. */
    private static final String PUPPET_TOGGLE_PREFIX = NBT_KEY_PREFIX + "puppet_toggle_";
    /**
     * normalizeId substitutes this for a missing id, so every puppet without an id shares one set
     * of stored cooldowns.
     */
    private static final String UNKNOWN_PUPPET_ID = "unknown";

    /**
     * Legacy entries store a ready-at world tick; 20 ticks make one cooldown unit.
     */
    private static final double LEGACY_READY_AT_TICKS_PER_UNIT = 20.0;

    /**
     * {@code CooldownTicks} at the normal rate. Stored cooldowns only advance at this rate.
     */
    private static final double CURSED_FATE_COOLDOWN_STEP_TICK = 1.0;

    /**
     * Holds players whose enter is queued but not yet finished. It stops a second onEnterPuppet
     * from queuing another finish before the active flag is set, and finishEnterPuppet removes the
     * entry.
     */
    private static final Set<UUID> ENTERING = ConcurrentHashMap.newKeySet();

    private MechamaruHotbarSwap() {}

    public static boolean isActive(Player player) {
        return persisted(player).m_128471_(ACTIVE_KEY);
    }

    public static String currentPuppetId(Player player) {
        return persisted(player).m_128461_(CURRENT_PUPPET_ID_KEY);
    }

    /** The player has entered a puppet body. Swap their outer hotbar for the puppet's. */
    public static void onEnterPuppet(ServerPlayer player, String puppetUuid) {
        CursedfateModVariables.PlayerVariables pv = playerVariablesOf(player);
        if (pv == null || isActive(player)) return;
        // add returns false when an enter for this player is already pending.
        if (!ENTERING.add(player.m_20148_())) return;
        AddonAbilityCastTranslator.endTranslation(player);
        MaximumOutputScope.endRemOniMode(player);
        // Shut the outer toggles off while the outer hotbar is still loaded.
        switchOff(player, pv);
        // Finish the swap once the pending presses have run.
        AddonAbilityPress.thenRun(player, () -> finishEnterPuppet(player, puppetUuid));
    }

    /**
     * This method runs after the queued presses. The pending mark is removed first, so a later
     * enter can proceed even if the checks below bail out.
     */
    private static void finishEnterPuppet(ServerPlayer player, String puppetUuid) {
        ENTERING.remove(player.m_20148_());
        CursedfateModVariables.PlayerVariables pv = playerVariablesOf(player);
        // The state may have changed while waiting, so re-check before swapping.
        if (pv == null || isActive(player) || !pv.InMechamaruForm || !player.m_6084_() || player.m_213877_()
                || !BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player)))
            return;
        AddonAbilityCastTranslator.endTranslation(player);
        String id = normalizeId(puppetUuid);
        CompoundTag tag = persisted(player);
        // Clean up the borrowed addon techniques with the form flag cleared for the duration of the cleanup.
        if (AddonDeathCleanup.anyAddonTechnique(BrainTransplantPlayerState.borrowedTechniques(player))) {
            boolean inForm = pv.InMechamaruForm;
            pv.InMechamaruForm = false;
            try {
                AddonDeathCleanup.run(player, BrainTransplantPlayerState.borrowedTechniques(player));
            } finally {
                pv.InMechamaruForm = inForm;
            }
        }
        // Game time is needed to convert legacy ready-at cooldown entries into remaining units.
        long now = player.m_9236_().m_46467_();
        // Put the copy carrier slot aside so the exit can restore it.
        tag.m_128405_(OUTER_COPY_CARRIER_KEY, BrainTransplantPlayerState.getCopyCarrierSlot(player));
        BrainTransplantPlayerState.setCopyCarrierSlot(player, 0);
        // Slots 1 to 22 each carry a hotbar value, a source technique, a chant state and a
        // cooldown. Each outer value is saved before the puppet value is written over it. A puppet
        // slot that was never stored reads as 0.0.
        for (int slot = 1; slot <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS; slot++) {
            tag.m_128347_(OUTER_SLOT_PREFIX + slot, CopyHotbarBinding.readSlot(pv, slot));
            CopyHotbarBinding.writeSlot(pv, slot, tag.m_128459_(PUPPET_SLOT_PREFIX + slot));
            // Put the per-slot source techniques aside alongside the slots.
            tag.m_128359_(OUTER_SOURCE_PREFIX + slot, BrainTransplantPlayerState.getHotbarSlotSourceTechnique(player, slot));
            BrainTransplantPlayerState.clearHotbarSlotSourceTechnique(player, slot);
            // Swap the casting-channel state with the slots.
            tag.m_128347_(OUTER_CHANT_PREFIX + slot, readChantSlot(pv, slot));
            writeChantSlot(pv, slot, tag.m_128459_(PUPPET_CHANT_PREFIX + slot));
            // Per-puppet cooldowns. A puppet with nothing stored starts with no cooldown.
            storeCooldown(tag, OUTER_COOLDOWN_PREFIX + slot, readCooldownSlot(pv, slot));
            // takeCooldown removes the puppet entry, so while the swap is active each cooldown
            // lives either in the loaded fields or in the tag, never in both.
            writeCooldownSlot(pv, slot, takeCooldown(tag, PUPPET_COOLDOWN_PREFIX + id + "_" + slot, now));
        }
        // Settle damage mastery before the mastery values are swapped.
        DamageMastery.settle(player);
        // Load the puppet technique's saved mastery unless it is already the unlocked one; the outer mastery is put aside for the return.
        boolean borrowingMastery = !PUPPET_TECHNIQUE.equals(BrainTransplantPlayerState.getUnlockedTechnique(player));
        tag.m_128379_(MASTERY_BORROWED_KEY, borrowingMastery);
        if (borrowingMastery) {
            tag.m_128347_(OUTER_MASTERY_KEY, pv.InnateMastery);
            tag.m_128347_(OUTER_MASTERY_XP_KEY, pv.InnateXPReworked);
            pv.InnateMastery = BrainTransplantPlayerState.getSavedMastery(player, PUPPET_TECHNIQUE);
            pv.InnateXPReworked = BrainTransplantPlayerState.getSavedMasteryXp(player, PUPPET_TECHNIQUE);
        }
        tag.m_128359_(CURRENT_PUPPET_ID_KEY, id);
        // The flag is set last, after every value has been exchanged.
        tag.m_128379_(ACTIVE_KEY, true);
        // The secondary menu follows the hotbar just loaded.
        SecondaryMenuLogic.populateAs(player, PUPPET_TECHNIQUE);
        // Changes are pushed once, after all edits are made.
        pv.syncPlayerVariables(player);
    }

    /**
     * The player moved from one puppet body to another. Keep the hotbar and put each body's cooldowns back where they belong.
     */
    public static void onSwitchPuppet(ServerPlayer player, String newPuppetUuid) {
        CursedfateModVariables.PlayerVariables pv = playerVariablesOf(player);
        if (pv == null || !isActive(player)) return;
        CompoundTag tag = persisted(player);
        // A tag with no stored id comes out of normalizeId as unknown.
        String oldId = normalizeId(tag.m_128461_(CURRENT_PUPPET_ID_KEY));
        String newId = normalizeId(newPuppetUuid);
        // Moving into the same body leaves its toggles and cooldowns untouched.
        if (oldId.equals(newId)) return;
        // Shut off the toggles of the body just left.
        switchOff(player, pv);
        long now = player.m_9236_().m_46467_();
        // The hotbar, chants and mastery stay loaded; only cooldowns follow the body. Example:
        // leaving puppet A with slot 3 at 40 units stores 40 under A's key, then loads B's stored
        // slot 3, or 0 if B has none.
        for (int slot = 1; slot <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS; slot++) {
            storeCooldown(tag, PUPPET_COOLDOWN_PREFIX + oldId + "_" + slot, readCooldownSlot(pv, slot));
            writeCooldownSlot(pv, slot, takeCooldown(tag, PUPPET_COOLDOWN_PREFIX + newId + "_" + slot, now));
        }
        tag.m_128359_(CURRENT_PUPPET_ID_KEY, newId);
        pv.syncPlayerVariables(player);
    }

    /** The player left their puppet body. Reload the outer hotbar and cooldowns. */
    public static void onExitPuppet(ServerPlayer player) {
        CursedfateModVariables.PlayerVariables pv = playerVariablesOf(player);
        if (pv == null || !isActive(player)) return;
        AddonAbilityCastTranslator.endTranslation(player);
        CompoundTag tag = persisted(player);
        // leftPuppetId may report a different body from the stored one, and the puppet cooldowns
        // are saved under whichever id it returns.
        String id = leftPuppetId(player, normalizeId(tag.m_128461_(CURRENT_PUPPET_ID_KEY)));
        // Shut the puppet's toggles off while its hotbar is still loaded.
        switchOff(player, pv);
        long now = player.m_9236_().m_46467_();
        for (int slot = 1; slot <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS; slot++) {
            // Put the puppet's slots aside and restore the outer ones.
            tag.m_128347_(PUPPET_SLOT_PREFIX + slot, CopyHotbarBinding.readSlot(pv, slot));
            CopyHotbarBinding.writeSlot(pv, slot, tag.m_128459_(OUTER_SLOT_PREFIX + slot));
            // A source technique is restored only for slots that had one set aside, and its entry
            // is then removed.
            if (tag.m_128441_(OUTER_SOURCE_PREFIX + slot)) {
                BrainTransplantPlayerState.setHotbarSlotSourceTechnique(player, slot, tag.m_128461_(OUTER_SOURCE_PREFIX + slot));
                tag.m_128473_(OUTER_SOURCE_PREFIX + slot);
            }
            tag.m_128347_(PUPPET_CHANT_PREFIX + slot, readChantSlot(pv, slot));
            writeChantSlot(pv, slot, tag.m_128459_(OUTER_CHANT_PREFIX + slot));
            // Outer cooldowns come back with any legacy ready-at entry already converted using the
            // current time.
            storeCooldown(tag, PUPPET_COOLDOWN_PREFIX + id + "_" + slot, readCooldownSlot(pv, slot));
            writeCooldownSlot(pv, slot, takeCooldown(tag, OUTER_COOLDOWN_PREFIX + slot, now));
        }
        // Settle damage mastery before the mastery values are swapped back.
        DamageMastery.settle(player);
        // This undoes only a mastery swap that finishEnterPuppet made. The puppet mastery as it
        // stands now is saved back for the next time it is borrowed.
        if (tag.m_128471_(MASTERY_BORROWED_KEY)) {
            BrainTransplantPlayerState.saveMastery(player, PUPPET_TECHNIQUE, pv.InnateMastery, pv.InnateXPReworked);
            pv.InnateMastery = tag.m_128459_(OUTER_MASTERY_KEY);
            pv.InnateXPReworked = tag.m_128459_(OUTER_MASTERY_XP_KEY);
            tag.m_128379_(MASTERY_BORROWED_KEY, false);
        }
        // Restore the copy carrier slot.
        if (tag.m_128441_(OUTER_COPY_CARRIER_KEY)) {
            BrainTransplantPlayerState.setCopyCarrierSlot(player, tag.m_128451_(OUTER_COPY_CARRIER_KEY));
            tag.m_128473_(OUTER_COPY_CARRIER_KEY);
            BrainTransplantPlayerState.syncLockedAbilities(player);
        }
        tag.m_128379_(ACTIVE_KEY, false);
        // Drops the copy-entry note, so the extra cooldown increase does not carry into a later
        // entry.
        PuppetBodyCooldown.clearEntry(player);
        // The menu follows the restored outer hotbar.
        SecondaryMenuLogic.populate(player);
        pv.syncPlayerVariables(player);
        // Both outer and puppet toggle entries are deleted, so none outlive the swap.
        clearStoredToggles(tag);
    }

    /**
     * Switch off whatever is toggled in the currently loaded hotbar.
     */
    private static void switchOff(ServerPlayer player, CursedfateModVariables.PlayerVariables pv) {
        // The array is indexed by slot number, so index 0 is unused. Every slot is read before any
        // press is sent, so the presses depend only on the state at the start.
        double[] switchedOn = new double[CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS + 1];
        for (int slot = 1; slot <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS; slot++) {
            switchedOn[slot] = SecondaryTechniqueAbilities.toggledAbilityIn(pv, slot);
        }
        for (int slot = 1; slot <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS; slot++) {
            // Press each toggled slot again to switch it off.
            if (switchedOn[slot] != 0.0) SecondaryTechniqueAbilities.dispatchPress(player, pv, slot, switchedOn[slot]);
        }
    }

    /** Delete every stored toggle entry. */
    private static void clearStoredToggles(CompoundTag tag) {
        // Matching keys are gathered first and removed afterwards, so the tag is not changed while
        // its key set is being iterated.
        List<String> keys = new ArrayList<>();
        for (String key : tag.m_128431_()) {
            if (key.startsWith(OUTER_TOGGLE_PREFIX) || key.startsWith(PUPPET_TOGGLE_PREFIX)) keys.add(key);
        }
        for (String key : keys) {
            tag.m_128473_(key);
        }
    }

    /**
     * Drops the stored outer-body state of an active swap without restoring it.
     */
    public static void discardSwap(Player player) {
        CompoundTag tag = persisted(player);
        // Nothing happens unless a swap is active. The loaded puppet values, the stored puppet
        // slots and chants, and the per-puppet cooldowns are left in place.
        if (!tag.m_128471_(ACTIVE_KEY)) return;
        for (int slot = 1; slot <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS; slot++) {
            tag.m_128473_(OUTER_SLOT_PREFIX + slot);
            tag.m_128473_(OUTER_COOLDOWN_PREFIX + slot);
            tag.m_128473_(OUTER_CHANT_PREFIX + slot);
        }
        clearStoredToggles(tag);
        tag.m_128473_(OUTER_COPY_CARRIER_KEY);
        tag.m_128473_(OUTER_MASTERY_KEY);
        tag.m_128473_(OUTER_MASTERY_XP_KEY);
        tag.m_128379_(MASTERY_BORROWED_KEY, false);
        tag.m_128379_(ACTIVE_KEY, false);
        PuppetBodyCooldown.clearEntry(player);
    }

    /**
     * Resolves the id of the puppet just left through the optional Mechamaru Additions compat, falling back to the stored id.
     */
    private static String leftPuppetId(ServerPlayer player, String id) {
        // An unknown id is returned as is, without asking the compat layer.
        if (UNKNOWN_PUPPET_ID.equals(id)) return id;
        // The result is normalized, so a null or blank answer becomes unknown.
        return normalizeId(OptionalCompat.call(OptionalCompat.MECHAMARU_ADDITIONS, () -> MechamaruPuppetIdentity.resolveLeftPuppetId(player, id), id));
    }

    private static String normalizeId(String rawUuid) {
        // Null, blank, or a string made only of two double quote characters all map to unknown;
        // any other value is kept exactly as given.
        return (rawUuid == null || rawUuid.isBlank() || "\"\"".equals(rawUuid)) ? UNKNOWN_PUPPET_ID : rawUuid;
    }

    /**
     * Counts down the stored cooldowns of the bodies not currently loaded, only while cooldowns run at the normal rate.
     */
    public static void advanceStoredCooldowns(ServerPlayer player, CursedfateModVariables.PlayerVariables pv) {
        // This is an exact comparison: at any other CooldownTicks value, stored cooldowns stay
        // frozen.
        if (pv.CooldownTicks != CURSED_FATE_COOLDOWN_STEP_TICK) return;
        CompoundTag tag = persisted(player);
        long now = player.m_9236_().m_46467_();
        List<String> keys = new ArrayList<>();
        for (String key : tag.m_128431_()) {
            // This covers the outer entries and every puppet's entries. The loaded body's
            // cooldowns sit in the player variables, not in the tag, so they are not stepped here.
            if (key.startsWith(OUTER_COOLDOWN_PREFIX) || key.startsWith(PUPPET_COOLDOWN_PREFIX)) keys.add(key);
        }
        for (String key : keys) {
            double remaining = storedCooldown(tag, key, now);
            // Example: 3.5 becomes 2.5, while 0.5 becomes -0.5, which storeCooldown removes. A
            // legacy long entry is rewritten as a double holding its remaining units.
            storeCooldown(tag, key, remaining > 0.0 ? remaining - CURSED_FATE_COOLDOWN_STEP_TICK : remaining);
        }
    }

    /** Store a remaining cooldown, or remove the entry when none remains. */
    private static void storeCooldown(CompoundTag tag, String key, double cooldownUnits) {
        // Zero or negative values remove the key, so a missing key and no cooldown mean the same
        // thing.
        if (cooldownUnits > 0.0) tag.m_128347_(key, cooldownUnits);
        else tag.m_128473_(key);
    }

    /** Remove a stored cooldown and return what remains of it. */
    private static double takeCooldown(CompoundTag tag, String key, long now) {
        double cooldownUnits = storedCooldown(tag, key, now);
        tag.m_128473_(key);
        // Negative values come back as 0.0.
        return cooldownUnits > 0.0 ? cooldownUnits : 0.0;
    }

    private static double storedCooldown(CompoundTag tag, String key, long now) {
        // A long entry (tag type 4) is a legacy ready-at tick; otherwise the entry is the remaining cooldown.
        if (tag.m_128425_(key, 4)) return Math.max(0L, tag.m_128454_(key) - now) / LEGACY_READY_AT_TICKS_PER_UNIT;
        return tag.m_128459_(key);
    }

    private static double readChantSlot(CursedfateModVariables.PlayerVariables pv, int slot) {
        try {
            // The fields AbilityChantFlow1 to AbilityChantFlow22 are reached by name through
            // reflection; a missing or inaccessible field reads as 0.0.
            return (double) pv.getClass().getField("AbilityChantFlow" + slot).get(pv);
        } catch (ReflectiveOperationException ignored) {
            return 0.0;
        }
    }

    private static void writeChantSlot(CursedfateModVariables.PlayerVariables pv, int slot, double value) {
        try {
            // A failed write is ignored and the field keeps its old value.
            pv.getClass().getField("AbilityChantFlow" + slot).set(pv, value);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    private static double readCooldownSlot(CursedfateModVariables.PlayerVariables pv, int slot) {
        try {
            // Uses the same reflective scheme for the fields abilitycooldown1 to
            // abilitycooldown22.
            return (double) pv.getClass().getField("abilitycooldown" + slot).get(pv);
        } catch (ReflectiveOperationException ignored) {
            return 0.0;
        }
    }

    private static void writeCooldownSlot(CursedfateModVariables.PlayerVariables pv, int slot, double value) {
        try {
            pv.getClass().getField("abilitycooldown" + slot).set(pv, value);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    private static CompoundTag persisted(Player player) {
        CompoundTag root = player.getPersistentData();
        // Reading a missing compound gives a new empty one that is not attached to the root. It is
        // put into the root so that writes to it persist.
        CompoundTag persisted = root.m_128469_(Player.PERSISTED_NBT_TAG);
        if (!root.m_128441_(Player.PERSISTED_NBT_TAG)) root.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
        return persisted;
    }

    private static CursedfateModVariables.PlayerVariables playerVariablesOf(Player player) {
        // Returns null when the capability is absent; every public entry point that uses it
        // returns early on null.
        return player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }
}
