// Replacement for the addonpatcher library's AbilitySlotData: one addon ability (native id, menu text, chant cost, Maximum Output or not).
package com.qualatro.addonpatcher;

public record AbilitySlotData(double nativeId, String description, double chantCost, boolean maximumOutput) {
    public AbilitySlotData(double nativeId, String description, double chantCost) {
        this(nativeId, description, chantCost, false);
    }
}
