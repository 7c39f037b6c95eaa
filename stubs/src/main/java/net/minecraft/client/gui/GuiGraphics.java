// Stand-in for Minecraft's GuiGraphics: records each 2D draw as a `[render] ...` line, in pose-transformed screen coordinates.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import standin.Console;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public PoseStack m_280168_() {
        return pose;
    }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
        RenderSystem.setShaderTexture(0, texture);
        minecraft.m_91097_().m_118506_(texture).m_117963_();
        float[] c = RenderSystem.getShaderColor();
        String tint = c[0] == 1 && c[1] == 1 && c[2] == 1 && c[3] == 1 ? "" : " tint=" + num(c[0]) + "," + num(c[1]) + "," + num(c[2]) + "," + num(c[3]);
        Console.println("[render] blit " + texture + " at " + at(x, y) + " size " + width + "x" + height
                + (u == 0 && v == 0 ? "" : " uv=" + num(u) + "," + num(v)) + " of " + texWidth + "x" + texHeight + tint);
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        Console.println("[render] fill " + at(x1, y1) + " to " + at(x2, y2) + " color " + String.format("#%08X", color));
    }

    /**
     * The shadow argument is ignored here, whereas the game draws a drop shadow under the text
     * when it is true.
     */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        Console.println("[render] text \"" + text + "\" at " + at(x, y) + " color " + String.format("#%06X", color & 0xFFFFFF));
        return x + font.m_92895_(text);
    }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        return m_280056_(font, text, x, y, color, true);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return m_280614_(font, text, x, y, color, true);
    }

    /**
     * The tooltip is logged at the cursor point itself, unlike the game, which draws a box offset
     * from the cursor and moved to stay on screen.
     */
    public void m_280557_(Font font, Component text, int mouseX, int mouseY) {
        Console.println("[render] tooltip \"" + text.getString() + "\" at " + at(mouseX, mouseY));
    }

    private String at(double x, double y) {
        double[] p = pose.m_85850_().point(x, y, 0);
        return num(p[0]) + "," + num(p[1]);
    }

    static String num(double d) {
        return d == Math.rint(d) ? Long.toString((long) d) : String.format("%.2f", d).replaceAll("0+$", "");
    }
}
