package com.qualatro.braintransplant;

/**
 * Hotbar key n (row n - 1) maps to the physical slots AbilityNum1..22: the first column is the
 * slot without a preset, the second the slot used while PresetSwich is on.
 */
public final class HotbarPhysicalSlots {

    public static final int[][] SLOTS = {
            {1, 12}, {2, 13}, {3, 14}, {4, 15}, {5, 16}, {6, 17},
            {7, 18}, {8, 19}, {9, 20}, {10, 21}, {11, 22}
    };

    private HotbarPhysicalSlots() {}
}
