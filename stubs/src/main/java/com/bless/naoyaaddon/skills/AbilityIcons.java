// Stand-in for the projection addon's client icon state: its own ability icons for its technique, the defaults otherwise.
package com.bless.naoyaaddon.skills;

import net.minecraft.resources.ResourceLocation;

public class AbilityIcons {
    public static final ResourceLocation DEFAULT = new ResourceLocation("cursedfate", "textures/screens/abilities.png");
    public static final ResourceLocation PROJECTION = new ResourceLocation("naoyaaddon", "textures/screens/abilities.png");
    private static boolean projection;

    public static void applyProjectionIcons() { projection = true; }

    public static void restoreDefaults() { projection = false; }

    public static boolean showsProjectionIcons() { return projection; }

    /** The atlas the hotbar takes an ability's icon from. */
    public static ResourceLocation atlasFor(double abilityId) {
        return projection && abilityId >= DashSkills.FRAME_PUNCH_ID && abilityId <= DashSkills.MAX_OUTPUT_ID ? PROJECTION : DEFAULT;
    }
}
