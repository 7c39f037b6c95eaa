/*
 * Answers questions about ability ids and the six ability menu slots. isLockable decides whether
 * an ability id may be locked into a slot. To recognise the NewShadowStyle ultimate it consults
 * the client or the server technique registry, depending on the side. The menuSlot accessors map a
 * slot number from 1 to 6 onto the matching per-slot player variable fields.
 */
package com.qualatro.braintransplant;

import com.qualatro.addonpatcher.AddonTechniqueRegistry;
import com.qualatro.addonpatcher.ClientTechniqueRegistry;
import com.qualatro.addonpatcher.TechniqueEntry;

import cursedfate.network.CursedfateModVariables;

public final class AbilityCatalog {
    private static final double BLOOD_MANIPULATION_ULTIMATE_ID = 92.0D;
    private static final double ULTRA_SPIN_ID = 45.0D;
    private static final double ULTRA_SHIELD_ID = 46.0D;
    private static final double BOOST_ON_ID = 47.0D;
    private static final double ULTRA_CANNON_ID = 48.0D;
    private static final double ULTIMATE_CANNON_ID = 49.0D;
    private static final String NEW_SHADOW_STYLE = "NewShadowStyle";
    private static final int ULTIMATE_SLOT_INDEX = 5;

    private AbilityCatalog() {}

    /**
     * The ultimate is the technique's virtualIdBase plus 5, so a base of 300 gives id 305. When
     * NewShadowStyle is not registered on the chosen side, this returns false.
     */
    private static boolean isNewShadowStyleUltimate(double abilityId, boolean clientSide) {
        TechniqueEntry entry = clientSide
                ? ClientTechniqueRegistry.get(NEW_SHADOW_STYLE)
                : AddonTechniqueRegistry.find(NEW_SHADOW_STYLE);
        return entry != null && abilityId == entry.virtualIdBase() + ULTIMATE_SLOT_INDEX;
    }

    public static boolean isLockable(
            int slotPosition,
            double abilityId,
            boolean isPrimaryLockedDisplay,
            boolean clientSide
    ) {
        // Non-positive ids and two fixed ids are rejected before any slot rule applies.
        if (abilityId <= 0.0D || abilityId == 7.0D || abilityId == BrainTransplantAddon.ABILITY_ID) {
            return false;
        }
        // Slot 6 counts as the domain slot only when the primary locked display is not shown.
        // There, only the blood manipulation ultimate (92) or the NewShadowStyle ultimate passes.
        // That id must still clear the exclusion list below, which 92 does.
        boolean isDomainSlot = slotPosition == 6 && !isPrimaryLockedDisplay;
        if (isDomainSlot && abilityId != BLOOD_MANIPULATION_ULTIMATE_ID
                && !isNewShadowStyleUltimate(abilityId, clientSide)) {
            return false;
        }
        // Any remaining id is lockable unless it is in this fixed exclusion set, which includes
        // the Ultra and Boost ids 45 to 49.
        return !(abilityId == 2.0D
                || abilityId == 50.0D
                || abilityId == 51.0D
                || abilityId == 52.0D
                || abilityId == 54.0D
                || abilityId == ULTRA_SPIN_ID
                || abilityId == ULTRA_SHIELD_ID
                || abilityId == BOOST_ON_ID
                || abilityId == ULTRA_CANNON_ID
                || abilityId == ULTIMATE_CANNON_ID);
    }

    /**
     * Slot numbers outside 1 to 6 yield 0.0, which isLockable then rejects as non-positive.
     */
    public static double menuSlotValue(CursedfateModVariables.PlayerVariables pv, int slot) {
        return switch (slot) {
            case 1 -> pv.MenuAbilitySlotId1;
            case 2 -> pv.MenuAbilitySlotId2;
            case 3 -> pv.MenuAbilitySlotId3;
            case 4 -> pv.MenuAbilitySlotId4;
            case 5 -> pv.MenuAbilitySlotId5;
            case 6 -> pv.MenuAbilitySlotId6;
            default -> 0.0D;
        };
    }

    /**
     * Out-of-range slots give an empty string, never null.
     */
    public static String menuSlotDescription(CursedfateModVariables.PlayerVariables pv, int slot) {
        return switch (slot) {
            case 1 -> pv.AbilityMenuDescribsion1;
            case 2 -> pv.AbilityMenuDescribsion2;
            case 3 -> pv.AbilityMenuDescribsion3;
            case 4 -> pv.AbilityMenuDescribsion4;
            case 5 -> pv.AbilityMenuDescribsion5;
            case 6 -> pv.AbilityMenuDescribsion6;
            default -> "";
        };
    }

    /**
     * Out-of-range slots cost 0.0.
     */
    public static double menuSlotChantCost(CursedfateModVariables.PlayerVariables pv, int slot) {
        return switch (slot) {
            case 1 -> pv.GuiAbilityFlowChant1;
            case 2 -> pv.GuiAbilityFlowChant2;
            case 3 -> pv.GuiAbilityFlowChant3;
            case 4 -> pv.GuiAbilityFlowChant4;
            case 5 -> pv.GuiAbilityFlowChant5;
            case 6 -> pv.GuiAbilityFlowChant6;
            default -> 0.0D;
        };
    }
}
