/*
 * Works on the native 22-slot hotbar and the eleven held-ability keys kept in the player
 * capability, reaching most fields by reflection on names built from a prefix and a slot number.
 * toggleOffTogglesOf scans the toggled slots and picks those whose bound or toggled id belongs to
 * a technique or to an explicit id list. It then passes each to dispatchPress. dispatchPress sends
 * addon abilities to AddonAbilityPress (or the projection compat) and native ones through
 * AbilitysProcedure, saving and restoring the held-key state around the cast. The
 * clearHotbarBindings overloads reduce technique names and id lists to inclusive id ranges, then
 * zero the binding, chant flow, toggle and cooldown of each matching slot. Missing fields are
 * skipped without error.
 */
package com.qualatro.braintransplant;

import com.qualatro.addonpatcher.AbilitySlotData;
import com.qualatro.addonpatcher.AddonAbilityCastTranslator;
import com.qualatro.addonpatcher.AddonTechniqueRegistry;
import com.qualatro.addonpatcher.TechniqueEntry;
import com.qualatro.braintransplant.compat.OptionalCompat;
import com.qualatro.braintransplant.compat.ProjectionSorceryCompat;

import cursedfate.network.CursedfateModVariables.PlayerVariables;
import cursedfate.procedures.AbilitysProcedure;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class SecondaryTechniqueAbilities {

    /**
     * Number of holdability fields, numbered 1 to 11. The arrays that hold their values are one
     * longer so they can be indexed by key number.
     */
    private static final int HELD_KEY_COUNT = 11;

    private SecondaryTechniqueAbilities() {
    }

    /**
     * Considers every toggled slot, whether it holds a native or an addon ability.
     */
    public static boolean toggleOffTogglesOf(Player player, PlayerVariables capability, String technique, double[] abilityIds,
                                             double... exceptIds) {
        return toggleOffTogglesOf(player, capability, technique, false, abilityIds, exceptIds);
    }

    /**
     * Considers only toggled slots that addonAbilityPressed resolves to an addon ability.
     */
    public static boolean toggleOffAddonTogglesOf(Player player, PlayerVariables capability, String technique,
                                                  double[] abilityIds, double... exceptIds) {
        return toggleOffTogglesOf(player, capability, technique, true, abilityIds, exceptIds);
    }

    /**
     * Returns true when at least one slot was matched and pressed.
     */
    private static boolean toggleOffTogglesOf(Player player, PlayerVariables capability, String technique,
                                              boolean addonOnly, double[] abilityIds, double... exceptIds) {
        List<Integer> slots = new ArrayList<>();
        List<Double> ids = new ArrayList<>();
        for (int slot = 1; slot <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS; slot++) {
            double toggledId = toggledAbilityIn(capability, slot);
            if (toggledId == 0) {
                continue;
            }
            if (addonOnly && addonAbilityPressed(player, capability, slot, toggledId) == 0) {
                continue;
            }
            double boundId = CopyHotbarBinding.readSlot(capability, slot);
            // A toggle is removed when either its bound id or its toggled id matches.
            boolean removed = isRemoved(player, technique, abilityIds, boundId, slot, exceptIds)
                    || isRemoved(player, technique, abilityIds, toggledId, slot, exceptIds);
            if (removed) {
                // Collect before dispatching so no capability slot is mutated mid-scan.
                slots.add(slot);
                ids.add(toggledId);
            }
        }
        for (int i = 0; i < slots.size(); i++) {
            dispatchPress(player, capability, slots.get(i), ids.get(i));
        }
        return !slots.isEmpty();
    }

    /**
     * Returns 0 when the slot is not toggled or its fields cannot be read. For example, with
     * toggled id 0 and bound id 27 the result is 27.
     */
    public static double toggledAbilityIn(PlayerVariables capability, int slot) {
        Class<?> type = capability.getClass();
        try {
            if (!(Boolean) type.getField("toggledability" + slot).get(capability)) {
                return 0;
            }
            double toggledId = (Double) type.getField("AbilityToggleNum" + slot).get(capability);
            double boundId = (Double) type.getField("AbilityNum" + slot).get(capability);
            // Use the bound id when no toggled id is stored or both ids are Maximum Output ids.
            if (toggledId == 0
                    || MaximumOutputScope.isMaximumOutputAbilityId(toggledId)
                    && MaximumOutputScope.isMaximumOutputAbilityId(boundId)) {
                return boundId;
            }
            return toggledId;
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    public static void dispatchPress(Player player, PlayerVariables capability, int slot, double abilityId) {
        // Addon abilities are handled by the addon instead of the native ability procedure.
        double addonAbilityId = addonAbilityPressed(player, capability, slot, abilityId);
        if (addonAbilityId != 0 && player instanceof ServerPlayer serverPlayer) {
            // A projection Maximum Output ability is pressed through the compat class instead of
            // the per-slot queue. Every other addon id is queued together with its slot.
            boolean projectionMaximumOutput = OptionalCompat.call(
                    OptionalCompat.NAOYA_ADDON, () -> ProjectionSorceryCompat.isMaximumOutputAbility(addonAbilityId), false);
            if (projectionMaximumOutput) {
                OptionalCompat.run(OptionalCompat.NAOYA_ADDON, () -> ProjectionSorceryCompat.pressMaximumOutput(serverPlayer));
            } else {
                AddonAbilityPress.queue(serverPlayer, slot, addonAbilityId);
            }
            return;
        }
        // Saves AbilityNumHeld, CopyNumHeld and every held key, then clears the held keys so the
        // native procedure sees only this slot and id. The values are synced before the cast.
        double heldSlot = capability.AbilityNumHeld;
        double copyNumHeld = capability.CopyNumHeld;
        boolean[] heldKeys = new boolean[HELD_KEY_COUNT + 1];
        for (int key = 1; key <= HELD_KEY_COUNT; key++) {
            heldKeys[key] = readHeldKey(capability, key);
            writeHeldKey(capability, key, false);
        }
        capability.CopyNumHeld = 0;
        capability.AbilityNumHeld = slot;
        capability.AbilityToCast = abilityId;
        capability.syncPlayerVariables(player);
        try {
            AbilitysProcedure.execute(player.m_9236_(), player.m_20185_(), player.m_20186_(),
                    player.m_20189_(), player);
        } finally {
            // Restore the held-key state captured before the cast.
            for (int key = 1; key <= HELD_KEY_COUNT; key++) {
                writeHeldKey(capability, key, heldKeys[key]);
            }
            capability.CopyNumHeld = copyNumHeld;
            capability.AbilityNumHeld = heldSlot;
            // AbilityToCast is reset to 0 rather than to its earlier value.
            capability.AbilityToCast = 0;
            capability.syncPlayerVariables(player);
        }
    }

    /**
     * Returns the addon virtual id that the press stands for, or 0 when it is a native ability.
     * Example: with a base of 200 and an untranslated bound id of 202, the index is 2, and the
     * result is 202 only when slots()[2].nativeId() equals abilityId.
     */
    private static double addonAbilityPressed(Player player, PlayerVariables capability, int slot, double abilityId) {
        if (AddonTechniqueRegistry.findByVirtualId(abilityId) != null) {
            return abilityId;
        }
        double boundId = AddonAbilityCastTranslator.peekUntranslatedAbilityNum(player, capability, slot);
        TechniqueEntry entry = AddonTechniqueRegistry.findByVirtualId(boundId);
        if (entry == null) {
            return 0;
        }
        int slotIndex = (int) boundId - entry.virtualIdBase();
        AbilitySlotData data = slotIndex >= 0 && slotIndex < entry.slots().length
                ? entry.slots()[slotIndex] : null;
        return data != null && data.nativeId() == abilityId ? boundId : 0;
    }

    /**
     * A missing field reads as not held.
     */
    private static boolean readHeldKey(PlayerVariables capability, int key) {
        try {
            return (Boolean) capability.getClass().getField("holdability" + key).get(capability);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    private static void writeHeldKey(PlayerVariables capability, int key, boolean value) {
        try {
            capability.getClass().getField("holdability" + key).set(capability, value);
        } catch (ReflectiveOperationException ignored) {
            // No such field on this capability: nothing to write.
        }
    }

    /**
     * Returns an inclusive [min, max] id range, or null for a technique that is neither native nor
     * registered. An addon entry covers six ids, from base to base + 5.
     */
    public static double[] abilityIdRangeFor(String technique) {
        if ("Shrine".equals(technique)) {
            return new double[]{26, 31};
        }
        if ("LimitLess".equals(technique)) {
            return new double[]{1, 6};
        }
        TechniqueEntry entry = AddonTechniqueRegistry.find(technique);
        if (entry != null) {
            return new double[]{entry.virtualIdBase(), entry.virtualIdBase() + 5};
        }
        return null;
    }

    /**
     * With no player, excepted ids are never overridden, because isActuallyFromClearingTechnique
     * returns false, and the per-slot source technique records are left unchanged.
     */
    public static void clearHotbarBindings(PlayerVariables capability, String technique, double... exceptIds) {
        clearHotbarBindings(capability, null, null, technique, exceptIds);
    }

    /**
     * Vessel covers two ranges, 26 to 31 and the single id 50, so it is cleared in two passes. A
     * technique with no range clears nothing.
     */
    public static void clearHotbarBindings(PlayerVariables capability, Player player, String clearingTechnique,
                                           String technique, double... exceptIds) {
        if ("Vessel".equals(technique)) {
            clearHotbarBindings(capability, player, clearingTechnique, 26, 31, exceptIds);
            clearHotbarBindings(capability, player, clearingTechnique, 50, 50, exceptIds);
            return;
        }
        double[] range = abilityIdRangeFor(technique);
        if (range != null) {
            clearHotbarBindings(capability, player, clearingTechnique, range[0], range[1], exceptIds);
        }
    }

    public static void clearHotbarBindings(PlayerVariables capability, double[] abilityIds, double... exceptIds) {
        clearHotbarBindings(capability, null, null, abilityIds, exceptIds);
    }

    /**
     * Each non-zero id is cleared as a range of one id, min = max.
     */
    public static void clearHotbarBindings(PlayerVariables capability, Player player, String clearingTechnique,
                                           double[] abilityIds, double... exceptIds) {
        for (double abilityId : abilityIds) {
            if (abilityId != 0) {
                clearHotbarBindings(capability, player, clearingTechnique, abilityId, abilityId, exceptIds);
            }
        }
    }

    public static void clearHotbarBindings(PlayerVariables capability, double minId, double maxId,
                                           double... exceptIds) {
        clearHotbarBindings(capability, null, null, minId, maxId, exceptIds);
    }

    /**
     * Each slot whose id lies in [minId, maxId] is cleared. An excepted id is kept unless
     * isActuallyFromClearingTechnique shows it came from the clearing technique. Each reset is
     * attempted separately, so one missing field does not stop the others.
     */
    public static void clearHotbarBindings(PlayerVariables capability, Player player, String clearingTechnique,
                                           double minId, double maxId, double... exceptIds) {
        Class<?> type = capability.getClass();
        for (int slot = 1; slot <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS; slot++) {
            try {
                Field numField = type.getField("AbilityNum" + slot);
                double abilityId = (Double) numField.get(capability);
                if (abilityId < minId || abilityId > maxId) {
                    continue;
                }
                if (isExcepted(abilityId, exceptIds)
                        && !isActuallyFromClearingTechnique(player, clearingTechnique, abilityId, slot)) {
                    continue;
                }
                numField.set(capability, 0.0);
                if (player != null) {
                    BrainTransplantPlayerState.clearHotbarSlotSourceTechnique(player, slot);
                }
                try {
                    type.getField("AbilityChantFlow" + slot).set(capability, 0.0);
                } catch (NoSuchFieldException ignored) {
                    // No chant field on this slot: nothing to reset.
                }
                try {
                    type.getField("toggledability" + slot).set(capability, false);
                } catch (NoSuchFieldException ignored) {
                    // No toggle field on this slot: nothing to reset.
                }
                try {
                    type.getField("abilitycooldown" + slot).set(capability, 0.0);
                } catch (NoSuchFieldException ignored) {
                    // No cooldown field on this slot: nothing to reset.
                }
            } catch (ReflectiveOperationException ignored) {
                // No ability-num field on this slot: nothing to clear.
            }
        }
    }

    /**
     * Ownership is decided by a registry lookup of each slot's id rather than by a range. Excepted
     * ids are always kept here, with no override.
     */
    public static void clearHotbarBindingsForAddonTechnique(PlayerVariables capability, String technique,
                                                            double... exceptIds) {
        Class<?> type = capability.getClass();
        for (int slot = 1; slot <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS; slot++) {
            try {
                double abilityId = (Double) type.getField("AbilityNum" + slot).get(capability);
                if (abilityId == 0 || isExcepted(abilityId, exceptIds)) {
                    continue;
                }
                TechniqueEntry owner = AddonTechniqueRegistry.findByVirtualId(abilityId);
                if (owner != null && owner.technique().equals(technique)) {
                    clearHotbarSlot(capability, slot);
                }
            } catch (ReflectiveOperationException ignored) {
                // No ability-num field on this slot: nothing to clear.
            }
        }
    }

    /**
     * Clears the binding, chant flow and toggle but leaves the cooldown; clearHotbarSlot clears
     * the cooldown as well.
     */
    public static void unbindHotbarSlot(PlayerVariables capability, int slot) {
        Class<?> type = capability.getClass();
        try {
            type.getField("AbilityNum" + slot).set(capability, 0.0);
        } catch (ReflectiveOperationException ignored) {
        }
        try {
            type.getField("AbilityChantFlow" + slot).set(capability, 0.0);
        } catch (ReflectiveOperationException ignored) {
        }
        try {
            type.getField("toggledability" + slot).set(capability, false);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    /**
     * True if any of the eleven holdability fields is set.
     */
    public static boolean isAnyAbilityKeyHeld(PlayerVariables capability) {
        for (int key = 1; key <= HELD_KEY_COUNT; key++) {
            if (readHeldKey(capability, key)) {
                return true;
            }
        }
        return false;
    }

    public static void clearPendingBind(PlayerVariables capability) {
        capability.AbilityToBind = 0;
        capability.AbilityToBindChantFlow = 0;
    }

    public static void clearHotbarSlot(PlayerVariables capability, int slot) {
        unbindHotbarSlot(capability, slot);
        Class<?> type = capability.getClass();
        try {
            type.getField("abilitycooldown" + slot).set(capability, 0.0);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    /**
     * For every slot whose binding is 0, clears the toggle and cooldown so no toggle state is left
     * without an ability.
     */
    public static void clearOrphanedToggles(PlayerVariables capability) {
        Class<?> type = capability.getClass();
        for (int slot = 1; slot <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS; slot++) {
            try {
                if ((Double) type.getField("AbilityNum" + slot).get(capability) == 0) {
                    try {
                        type.getField("toggledability" + slot).set(capability, false);
                    } catch (NoSuchFieldException ignored) {
                    }
                    try {
                        type.getField("abilitycooldown" + slot).set(capability, 0.0);
                    } catch (NoSuchFieldException ignored) {
                    }
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }
    }

    /**
     * Lets an excepted id be cleared anyway. This holds only when a player and a clearing
     * technique are given, the id is a known hotbar collision id, findLockSlot returns 0 for it,
     * and the slot's recorded source technique is the clearing technique.
     */
    private static boolean isActuallyFromClearingTechnique(Player player, String clearingTechnique, double abilityId,
                                                          int slot) {
        if (player == null || clearingTechnique == null || clearingTechnique.isEmpty()) {
            return false;
        }
        if (!MaximumOutputScope.isKnownHotbarCollisionId(abilityId)
                || BrainTransplantPlayerState.findLockSlot(player, clearingTechnique, abilityId) != 0) {
            return false;
        }
        return clearingTechnique.equals(BrainTransplantPlayerState.getHotbarSlotSourceTechnique(player, slot));
    }

    /**
     * An id of 0 is never removed, and an excepted id is kept unless the clearing-technique
     * override applies. Otherwise the id is removed when it appears in abilityIds (isExcepted is
     * reused here as a membership test) or belongs to the technique.
     */
    private static boolean isRemoved(Player player, String technique, double[] abilityIds, double abilityId, int slot,
                                     double... exceptIds) {
        if (abilityId == 0) {
            return false;
        }
        if (isExcepted(abilityId, exceptIds)
                && !isActuallyFromClearingTechnique(player, technique, abilityId, slot)) {
            return false;
        }
        return isExcepted(abilityId, abilityIds) || belongsToTechnique(technique, abilityId);
    }

    /**
     * Checks the Vessel ids first, then the technique's native or addon range, and then registry
     * ownership of the id itself.
     */
    private static boolean belongsToTechnique(String technique, double abilityId) {
        if (technique == null || technique.isEmpty()) {
            return false;
        }
        if ("Vessel".equals(technique)) {
            return abilityId >= 26 && abilityId <= 31 || abilityId == 50;
        }
        double[] range = abilityIdRangeFor(technique);
        if (range != null && abilityId >= range[0] && abilityId <= range[1]) {
            return true;
        }
        TechniqueEntry owner = AddonTechniqueRegistry.findByVirtualId(abilityId);
        return owner != null && owner.technique().equals(technique);
    }

    /**
     * Compares ids by exact double equality. An empty list never matches.
     */
    private static boolean isExcepted(double abilityId, double... exceptIds) {
        for (double exceptId : exceptIds) {
            if (abilityId == exceptId) {
                return true;
            }
        }
        return false;
    }
}
