// Stand-in for the optional attributes library's entry (@Mod "attributeslib"): effect tooltips drawn beside the HUD, gathered through its event.
package dev.shadowsoffire.attributeslib;

import dev.shadowsoffire.attributeslib.api.client.GatherEffectScreenTooltipsEvent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("attributeslib")
public class AttributesLib {
    public AttributesLib() {
        MinecraftForge.EVENT_BUS.register(AttributesLib.class);
    }

    /** The tooltip lines of one effect: its name, then whatever listeners add. */
    public static List<Component> effectTooltip(MobEffectInstance effect) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237115_(effect.m_19544_().m_19481_()));
        MinecraftForge.EVENT_BUS.post(new GatherEffectScreenTooltipsEvent(effect, lines));
        return lines;
    }

    /** With the effects overlay, each active effect's tooltip is listed down the right side. */
    @SubscribeEvent
    public static void onOverlay(RenderGuiOverlayEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || event.getOverlay() != VanillaGuiOverlay.POTION_ICONS.type()) return;
        int y = 30;
        for (MobEffectInstance effect : mc.f_91074_.m_21220_())
            for (Component line : effectTooltip(effect)) {
                event.getGuiGraphics().m_280430_(mc.f_91062_, line, 200, y, 0xFFFFFF);
                y += 10;
            }
    }
}
