// Replacement for the addonpatcher library's AddonTechniqueRegistry: addon techniques, each given a block of virtual ability ids.
package com.qualatro.addonpatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AddonTechniqueRegistry {
    static final int FIRST_BASE = 1000;
    static final int BLOCK = 100;
    private static final Map<String, TechniqueEntry> ENTRIES = new LinkedHashMap<>();
    private static final Set<String> EXCLUDED = new HashSet<>();
    private static int nextBase = FIRST_BASE;

    static {
        AddonAbilityCastTranslator.init();
    }

    private AddonTechniqueRegistry() {}

    /**
     * Registers an addon technique with its abilities (at least six slots are kept; missing ones are null).
     * Returns the existing entry when already registered, null for an excluded technique.
     */
    public static synchronized TechniqueEntry register(String technique, String addonModId, AbilitySlotData... six) {
        if (technique == null || technique.isEmpty() || EXCLUDED.contains(technique)) return null;
        TechniqueEntry entry = ENTRIES.get(technique);
        if (entry != null) return entry;
        AbilitySlotData[] slots = six == null ? new AbilitySlotData[6] : Arrays.copyOf(six, Math.max(6, six.length));
        entry = new TechniqueEntry(technique, nextBase, slots, addonModId);
        nextBase += (slots.length + BLOCK - 1) / BLOCK * BLOCK;
        ENTRIES.put(technique, entry);
        // Every side runs the same registrations in the same order, so the client copy gets the same ids.
        ClientTechniqueRegistry.put(entry);
        return entry;
    }

    public static synchronized void registerExcludedTechnique(String technique) {
        EXCLUDED.add(technique);
        if (ENTRIES.remove(technique) != null) ClientTechniqueRegistry.remove(technique);
    }

    public static synchronized TechniqueEntry find(String technique) {
        return technique == null ? null : ENTRIES.get(technique);
    }

    public static synchronized TechniqueEntry findByVirtualId(double id) {
        return lookup(ENTRIES.values(), id);
    }

    public static synchronized List<TechniqueEntry> all() {
        return new ArrayList<>(ENTRIES.values());
    }

    static TechniqueEntry lookup(Iterable<TechniqueEntry> entries, double id) {
        for (TechniqueEntry e : entries) {
            if (id >= e.virtualIdBase() && id < e.virtualIdBase() + e.slots().length) return e;
        }
        return null;
    }

    /** The slot a virtual id names in its entry, or null. */
    static AbilitySlotData slotOf(TechniqueEntry e, double id) {
        if (e == null) return null;
        int i = (int) (id - e.virtualIdBase());
        return i >= 0 && i < e.slots().length ? e.slots()[i] : null;
    }
}
