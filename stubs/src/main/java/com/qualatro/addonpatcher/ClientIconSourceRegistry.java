// Replacement for the addonpatcher library's ClientIconSourceRegistry: where an addon technique's ability icons come from.
package com.qualatro.addonpatcher;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/** Icons sit in one row, the icon of native id n at x = 14 * n. */
public final class ClientIconSourceRegistry {
    private static final Map<String, ResourceLocation> SOURCES = new ConcurrentHashMap<>();

    private ClientIconSourceRegistry() {}

    public static void register(String technique, ResourceLocation source) {
        SOURCES.put(technique, source);
    }

    /** The registered source, else the addon's own abilities atlas; null without either. */
    public static ResourceLocation sourceFor(String technique, String addonModId) {
        ResourceLocation source = technique == null ? null : SOURCES.get(technique);
        if (source != null) return source;
        return addonModId == null || addonModId.isEmpty() ? null
                : new ResourceLocation(addonModId, "textures/screens/abilities.png");
    }
}
