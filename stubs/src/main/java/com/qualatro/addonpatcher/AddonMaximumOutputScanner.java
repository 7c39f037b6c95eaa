// Replacement for the addonpatcher library's AddonMaximumOutputScanner: finds the addon abilities that are Maximum Output.
package com.qualatro.addonpatcher;

import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/**
 * Scans the registered abilities of an addon mod: an ability flagged maximumOutput, or whose
 * description names "Maximum Output", is one. Raw ids number an addon's abilities from 113 by slot.
 */
public final class AddonMaximumOutputScanner {
    public static final int FIRST_RAW_ID = 113;

    private AddonMaximumOutputScanner() {}

    public static boolean isMaximumOutputVirtualId(double id) {
        TechniqueEntry entry = AddonTechniqueRegistry.findByVirtualId(id);
        if (entry == null) return false;
        int raw = FIRST_RAW_ID + (int) (id - entry.virtualIdBase());
        return maximumOutputRawIds(entry.addonModId()).contains(raw);
    }

    public static Set<Integer> maximumOutputRawIds(String addonModId) {
        Set<Integer> raw = new TreeSet<>();
        for (TechniqueEntry entry : AddonTechniqueRegistry.all()) {
            if (!Objects.equals(addonModId, entry.addonModId())) continue;
            for (int i = 0; i < entry.slots().length; i++) {
                AbilitySlotData slot = entry.slots()[i];
                if (slot != null && (slot.maximumOutput() || slot.description() != null
                        && slot.description().toLowerCase(Locale.ROOT).contains("maximum output"))) {
                    raw.add(FIRST_RAW_ID + i);
                }
            }
        }
        return raw;
    }
}
