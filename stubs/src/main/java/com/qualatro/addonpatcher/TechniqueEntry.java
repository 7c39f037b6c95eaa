// Replacement for the addonpatcher library's TechniqueEntry: an addon technique and its block of virtual ability ids.
package com.qualatro.addonpatcher;

/** Slot i of {@code slots} is cast through virtual id {@code virtualIdBase + i}; entries may be null. */
public record TechniqueEntry(String technique, int virtualIdBase, AbilitySlotData[] slots, String addonModId) {
}
