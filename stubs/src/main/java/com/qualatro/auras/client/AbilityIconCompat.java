// Stand-in for the aura addon's icon recolouring: an ability icon drawn from a texture is swapped for its copy in the player's aura colour.
package com.qualatro.auras.client;

import com.qualatro.auras.AuraColors;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public class AbilityIconCompat {
    /** The recoloured texture to draw that region from, or the same texture object when there is none. */
    public static ResourceLocation texture(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
        String colour = localColour();
        if (colour.isEmpty()) return texture;
        ResourceLocation recolored = new ResourceLocation("cursedfate_auras",
                "textures/recolor/" + colour + "/" + texture.m_135827_() + "/" + texture.m_135815_());
        return exists(recolored) ? recolored : texture;
    }

    static String localColour() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return "";
        return AuraColors.normalize(mc.f_91074_.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .map(pv -> pv.CursedEnergyColour).orElse(""));
    }

    static boolean exists(ResourceLocation location) {
        return Minecraft.m_91087_().m_91098_().m_213713_(location).isPresent();
    }
}
