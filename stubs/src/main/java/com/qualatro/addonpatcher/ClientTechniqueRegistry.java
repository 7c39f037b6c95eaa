// Replacement for the addonpatcher library's ClientTechniqueRegistry: the client's copy of the addon technique entries.
package com.qualatro.addonpatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ClientTechniqueRegistry {
    private static final Map<String, TechniqueEntry> ENTRIES = new LinkedHashMap<>();

    private ClientTechniqueRegistry() {}

    static synchronized void put(TechniqueEntry entry) {
        ENTRIES.put(entry.technique(), entry);
    }

    static synchronized void remove(String technique) {
        ENTRIES.remove(technique);
    }

    public static synchronized TechniqueEntry get(String technique) {
        return technique == null ? null : ENTRIES.get(technique);
    }

    public static synchronized TechniqueEntry findByVirtualId(double id) {
        return AddonTechniqueRegistry.lookup(ENTRIES.values(), id);
    }

    public static synchronized Collection<TechniqueEntry> all() {
        return new ArrayList<>(ENTRIES.values());
    }
}
