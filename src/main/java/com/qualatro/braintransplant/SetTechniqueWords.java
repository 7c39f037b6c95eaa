/*
 * Passes technique word lookups through to SetTechniqueProbe.
 */
package com.qualatro.braintransplant;

import com.qualatro.addonpatcher.SetTechniqueProbe;

import java.util.List;

import net.minecraft.server.MinecraftServer;

/** Delegates set-technique word lookups to SetTechniqueProbe. */
public final class SetTechniqueWords {
    private SetTechniqueWords() {}

    public static List<String> words(MinecraftServer server) {
        return SetTechniqueProbe.words(server);
    }

    /**
     * A null or empty stored value falls back to the typed text, so the result is null only when
     * typed is null.
     */
    public static String storedTechnique(String typed) {
        String stored = SetTechniqueProbe.storedTechnique(typed);
        return stored == null || stored.isEmpty() ? typed : stored;
    }
}
