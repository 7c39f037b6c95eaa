// Stand-in for Minecraft's Button: a labelled widget that runs its OnPress when clicked.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    @FunctionalInterface
    public interface OnPress {
        void m_93750_(Button button);
    }

    protected final OnPress f_93717_;

    public Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.f_93717_ = onPress;
    }

    public void m_5691_() {
        f_93717_.m_93750_(this);
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        m_5691_();
    }

    /**
     * Drawn as a flat grey fill with the label at a fixed left offset, unlike the game's textured
     * button with a centred label.
     */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, 0xFF555555);
        graphics.m_280430_(Minecraft.m_91087_().f_91062_, m_6035_(), m_252754_() + 4, m_252907_() + (f_93619_ - 8) / 2, 0xFFFFFF);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {}
}
