// Stand-in for the projection addon's hotbar overlay: marks the slots showing an active Maximum Output.
package com.bless.naoyaaddon.client;

import com.bless.naoyaaddon.skills.Cooldowns;
import com.bless.naoyaaddon.skills.DashSkills;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class CooldownHud {
    @SubscribeEvent
    public static void onOverlay(RenderGuiOverlayEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) return;
        boolean preset = mc.f_91074_.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).map(pv -> pv.PresetSwich).orElse(false);
        for (int key = 1; key <= 11; key++) {
            if (shouldDisplayMaxOutputOnSlot(mc.f_91074_, key + (preset ? 11 : 0)))
                event.getGuiGraphics().m_280488_(mc.f_91062_, "MAX", 20 * key, 2, 0xFF5555);
        }
    }

    public static boolean shouldDisplayMaxOutputOnSlot(Entity entity, int slot) {
        CursedfateModVariables.PlayerVariables pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv == null || !DashSkills.TECHNIQUE.equals(pv.Technique)) return false;
        return Cooldowns.getAbilityIdInSlot(pv, slot) == DashSkills.MAX_OUTPUT_ID && DashSkills.isMaxOutputActive(entity);
    }
}
