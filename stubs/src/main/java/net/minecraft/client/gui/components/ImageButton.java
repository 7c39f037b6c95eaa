// Stand-in for Minecraft's ImageButton: a button drawn from a texture region, shifted down by yDiffTex while hovered.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class ImageButton extends Button {
    protected final ResourceLocation f_94223_;
    protected final int f_94224_;
    protected final int f_94225_;
    protected final int f_94226_;
    protected final int f_94227_;
    protected final int f_94228_;

    public ImageButton(int x, int y, int width, int height, int xTexStart, int yTexStart, int yDiffTex,
            ResourceLocation texture, int texWidth, int texHeight, Button.OnPress onPress) {
        super(x, y, width, height, Component.m_237119_(), onPress);
        this.f_94223_ = texture;
        this.f_94224_ = xTexStart;
        this.f_94225_ = yTexStart;
        this.f_94226_ = yDiffTex;
        this.f_94227_ = texWidth;
        this.f_94228_ = texHeight;
    }

    public ImageButton(int x, int y, int width, int height, int xTexStart, int yTexStart, int yDiffTex,
            ResourceLocation texture, Button.OnPress onPress) {
        this(x, y, width, height, xTexStart, yTexStart, yDiffTex, texture, 256, 256, onPress);
    }

    public ResourceLocation texture() {
        return f_94223_;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only hovering picks the shifted texture row here; Minecraft also uses that row while the
        // button has keyboard focus.
        int v = f_94225_ + (f_93623_ ? (f_93622_ ? f_94226_ : 0) : f_94226_ * 2);
        graphics.m_280163_(f_94223_, m_252754_(), m_252907_(), f_94224_, v, f_93618_, f_93619_, f_94227_, f_94228_);
    }
}
