/*
 * Fills the six "Innate" menu slots in the player's capability with the abilities of a secondary
 * technique, but only for players whose real technique is BrainTransplant. Every path first blanks
 * all six slots, so nothing from a previous technique survives. A technique found in
 * AddonTechniqueRegistry is built straight from its entry, and each slot is gated by
 * InnateMastery. Any other technique is filled by briefly disguising the player and running the
 * native GoToInnateProcedure, with the player's UUID held in HARVESTING for the length of that
 * run. populate also stores the resulting slot ids in BrainTransplantPlayerState, while populateAs
 * leaves the stored ids untouched.
 */
package com.qualatro.braintransplant;

import com.qualatro.addonpatcher.AbilitySlotData;
import com.qualatro.addonpatcher.AddonTechniqueRegistry;
import com.qualatro.addonpatcher.TechniqueEntry;

import cursedfate.network.CursedfateModVariables;
import cursedfate.network.CursedfateModVariables.PlayerVariables;
import cursedfate.procedures.GoToInnateProcedure;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;

public final class SecondaryMenuLogic {

    /**
     * UUIDs of players currently inside the native menu run in populateMenu, which isHarvesting
     * exposes. A concurrent set is used so the check can run from any thread, and entries are
     * removed in a finally block so an exception cannot leave a player flagged.
     */
    private static final Set<UUID> HARVESTING = ConcurrentHashMap.newKeySet();

    /**
     * Minimum InnateMastery for each slot, indexed by slot number 1 to 6, with index 0 unused. For
     * example, slot 4 needs mastery 45 or more. Slot 1 needs 0, so it is open whenever its slot
     * data exists.
     */
    private static final double[] MASTERY_THRESHOLD =
            {0, 0, 15, 35, 45, 75, 90};

    /**
     * Ability id written into a locked slot; captureUnlockedMenuIds turns it back into 0 before
     * the ids are stored.
     */
    private static final double LOCKED_SENTINEL_ID = 7;

    private SecondaryMenuLogic() {
    }

    /**
     * True only while GoToInnateProcedure runs inside populateMenu for this player.
     */
    public static boolean isHarvesting(UUID playerUuid) {
        return HARVESTING.contains(playerUuid);
    }

    /**
     * Uses the stored unlocked technique. The capture must come after the fill because it reads
     * the slot ids that the fill just wrote.
     */
    public static void populate(Player player) {
        if (!hasHost(player)) {
            return;
        }
        populateMenu(player, BrainTransplantPlayerState.getUnlockedTechnique(player));
        captureUnlockedMenuIds(player);
    }

    /**
     * Fills the menu for any technique without recording ids, so the stored unlocked ids stay as
     * they were.
     */
    public static void populateAs(Player player, String technique) {
        if (!hasHost(player)) {
            return;
        }
        populateMenu(player, technique);
    }

    /**
     * Requires the player-variables capability, and checks the real technique rather than any
     * disguise that is currently applied.
     */
    private static boolean hasHost(Player player) {
        PlayerVariables pv = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
        return pv != null && BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player));
    }

    /**
     * An empty technique leaves the menu blank. An addon technique is filled from the registry,
     * and anything else is filled by running the native procedure under a disguise.
     */
    private static void populateMenu(Player player, String technique) {
        if (technique.isEmpty()) {
            blankAllSlots(player);
            return;
        }
        blankAllSlots(player);
        TechniqueEntry discovered = AddonTechniqueRegistry.find(technique);
        if (discovered != null) {
            applyDiscoveredEntry(player, discovered);
            return;
        }
        // The disguise and the HARVESTING flag are both undone in finally, so a failing procedure
        // still restores the player's real technique.
        BrainTransplantDisguise.applyAs(player, technique);
        HARVESTING.add(player.m_20148_());
        try {
            GoToInnateProcedure.execute(player.m_9236_(), player);
        } finally {
            HARVESTING.remove(player.m_20148_());
            BrainTransplantDisguise.restore(player);
        }
        // Runs after restore, so it edits the menu text the native procedure produced.
        renameCopyVariant(player, technique);
    }

    /**
     * Applies only to "Cursed Partners" and only to slot 3. For example, "Copy | 5" becomes "Copy
     * Variant | 5". The check against an existing "Copy Variant" prefix stops a second run from
     * producing "Copy Variant Variant".
     */
    private static void renameCopyVariant(Player player, String technique) {
        if (!"Cursed Partners".equals(technique)) {
            return;
        }
        player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
            String current = capability.AbilityMenuDescribsion3;
            if (current != null && current.startsWith("Copy") && !current.startsWith("Copy Variant")) {
                capability.AbilityMenuDescribsion3 = "Copy Variant" + current.substring("Copy".length());
                capability.syncPlayerVariables(player);
            }
        });
    }

    /**
     * Copies the six menu slot ids into BrainTransplantPlayerState, so a locked slot is stored as
     * 0 instead of the sentinel.
     */
    private static void captureUnlockedMenuIds(Player player) {
        player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
            double[] ids = {
                    capability.MenuAbilitySlotId1, capability.MenuAbilitySlotId2, capability.MenuAbilitySlotId3,
                    capability.MenuAbilitySlotId4, capability.MenuAbilitySlotId5, capability.MenuAbilitySlotId6};
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] == LOCKED_SENTINEL_ID) {
                    ids[i] = 0;
                }
            }
            BrainTransplantPlayerState.setUnlockedMenuAbilityIds(player, ids);
        });
    }

    /**
     * The settle call runs before the capability is read, so the mastery gate sees the value after
     * settling. An open slot gets the id virtualIdBase + i: with a base of 200, slot 3 gets 202. A
     * locked or missing slot gets the sentinel id, a chant cost of 0 and text such as "Name §r|
     * Requires Mastery 35!". A null entry is shown as "???". Variables are synced once, after all
     * six slots are written.
     */
    private static void applyDiscoveredEntry(Player player, TechniqueEntry entry) {
        DamageMastery.settle(player);
        player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
            double mastery = capability.InnateMastery;
            for (int i = 0; i < 6; i++) {
                int slot = i + 1;
                AbilitySlotData data = entry.slots()[i];
                if (data != null && mastery >= MASTERY_THRESHOLD[slot]) {
                    applySlot(capability, slot, entry.virtualIdBase() + i, data.description(), data.chantCost());
                } else {
                    String name = data != null ? data.description() : "???";
                    applySlot(capability, slot, LOCKED_SENTINEL_ID,
                            name + " §r| Requires Mastery " + (int) MASTERY_THRESHOLD[slot] + "!", 0);
                }
            }
            capability.syncPlayerVariables(player);
        });
    }

    /**
     * Writes the id, description and chant cost into the numbered fields of one slot. Any slot
     * outside 1 to 6 throws.
     */
    private static void applySlot(PlayerVariables capability, int slot, double abilityId, String description, double chantCost) {
        switch (slot) {
            case 1:
                capability.MenuAbilitySlotId1 = abilityId;
                capability.AbilityMenuDescribsion1 = description;
                capability.GuiAbilityFlowChant1 = chantCost;
                break;
            case 2:
                capability.MenuAbilitySlotId2 = abilityId;
                capability.AbilityMenuDescribsion2 = description;
                capability.GuiAbilityFlowChant2 = chantCost;
                break;
            case 3:
                capability.MenuAbilitySlotId3 = abilityId;
                capability.AbilityMenuDescribsion3 = description;
                capability.GuiAbilityFlowChant3 = chantCost;
                break;
            case 4:
                capability.MenuAbilitySlotId4 = abilityId;
                capability.AbilityMenuDescribsion4 = description;
                capability.GuiAbilityFlowChant4 = chantCost;
                break;
            case 5:
                capability.MenuAbilitySlotId5 = abilityId;
                capability.AbilityMenuDescribsion5 = description;
                capability.GuiAbilityFlowChant5 = chantCost;
                break;
            case 6:
                capability.MenuAbilitySlotId6 = abilityId;
                capability.AbilityMenuDescribsion6 = description;
                capability.GuiAbilityFlowChant6 = chantCost;
                break;
            default:
                throw new IllegalArgumentException("slot " + slot);
        }
    }

    /**
     * Resets Menu to "Innate" and zeroes the id, description and chant cost of every slot, then
     * syncs.
     */
    private static void blankAllSlots(Player player) {
        player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
            capability.Menu = "Innate";
            capability.MenuAbilitySlotId1 = 0;
            capability.AbilityMenuDescribsion1 = "";
            capability.GuiAbilityFlowChant1 = 0;
            capability.MenuAbilitySlotId2 = 0;
            capability.AbilityMenuDescribsion2 = "";
            capability.GuiAbilityFlowChant2 = 0;
            capability.MenuAbilitySlotId3 = 0;
            capability.AbilityMenuDescribsion3 = "";
            capability.GuiAbilityFlowChant3 = 0;
            capability.MenuAbilitySlotId4 = 0;
            capability.AbilityMenuDescribsion4 = "";
            capability.GuiAbilityFlowChant4 = 0;
            capability.MenuAbilitySlotId5 = 0;
            capability.AbilityMenuDescribsion5 = "";
            capability.GuiAbilityFlowChant5 = 0;
            capability.MenuAbilitySlotId6 = 0;
            capability.AbilityMenuDescribsion6 = "";
            capability.GuiAbilityFlowChant6 = 0;
            capability.syncPlayerVariables(player);
        });
    }
}
