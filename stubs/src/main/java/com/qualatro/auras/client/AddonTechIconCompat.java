// Stand-in for the aura addon's addon-technique icons: per-colour variants of an addon's ability icons, when the addon ships them.
package com.qualatro.auras.client;

import net.minecraft.resources.ResourceLocation;

public class AddonTechIconCompat {
    /** The addon's ability atlas in that colour, or null when it has none. */
    public static ResourceLocation abilitiesAtlasVariant(String addonModId, String colour) {
        if (addonModId == null || addonModId.isEmpty() || colour == null || colour.isEmpty()) return null;
        ResourceLocation variant = new ResourceLocation(addonModId, "textures/screens/abilities_" + colour + ".png");
        return AbilityIconCompat.exists(variant) ? variant : null;
    }

    /** The icon in the local player's aura colour, or the icon itself when no such variant exists. */
    public static ResourceLocation variantIcon(ResourceLocation icon) {
        String colour = AbilityIconCompat.localColour();
        if (colour.isEmpty()) return icon;
        String path = icon.m_135815_();
        int dot = path.lastIndexOf('.');
        ResourceLocation variant = new ResourceLocation(icon.m_135827_(),
                (dot < 0 ? path : path.substring(0, dot)) + "_" + colour + (dot < 0 ? "" : path.substring(dot)));
        return AbilityIconCompat.exists(variant) ? variant : icon;
    }
}
