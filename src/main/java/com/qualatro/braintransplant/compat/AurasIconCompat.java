/*
 * Keeps the Auras classes behind one method. recolorTechniqueIcon first asks AbilityIconCompat for
 * a recolored texture at the given square size, and if that gives nothing new, falls back to
 * AddonTechIconCompat's variant icon.
 */
package com.qualatro.braintransplant.compat;

import com.qualatro.auras.client.AbilityIconCompat;
import com.qualatro.auras.client.AddonTechIconCompat;

import net.minecraft.resources.ResourceLocation;

/**
 * Hides the {@code cursedfate_auras} soft dependency from the rest of the addon.
 */
public final class AurasIconCompat {
    private AurasIconCompat() {
    }

    /** Returns the Auras recolored icon, or otherwise the addon technique variant icon. */
    public static ResourceLocation recolorTechniqueIcon(ResourceLocation texture, int x, int y, int size) {
        ResourceLocation recolored = AbilityIconCompat.texture(texture, x, y, 0.0F, 0.0F, size, size, size, size);
        // A reference check: any different instance counts as a recolor, while getting the same
        // object back sends the texture on to the variant-icon lookup.
        if (recolored != texture) {
            return recolored;
        }

        return AddonTechIconCompat.variantIcon(texture);
    }
}
