// Stand-in for Minecraft's Screen: a GUI page with widgets laid out on init; renders them and routes clicks.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        widgets.clear();
        // Init is called on every call, after the widgets are cleared. Forge's Screen posts
        // ScreenEvent.Init.Pre and Post around this step, and this stub posts no events.
        m_7856_();
    }

    protected void m_7856_() {}

    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : new ArrayList<>(widgets)) w.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A hit only returns true here; Minecraft's click handling also makes the hit widget
        // focused and, for button 0, starts dragging.
        for (AbstractWidget w : new ArrayList<>(widgets))
            if (w.m_6375_(mouseX, mouseY, button)) return true;
        return false;
    }

    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    public void m_7861_() {}

    /** Host view: one line a widget, numbered from 1. */
    public List<String> widgetLines() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < widgets.size(); i++) {
            AbstractWidget w = widgets.get(i);
            out.add((i + 1) + " " + label(w) + " at " + w.m_252754_() + "," + w.m_252907_() + " size " + w.m_5711_() + "x" + w.m_93694_()
                    + (w.f_93624_ ? "" : " hidden") + (w.f_93623_ ? "" : " inactive"));
        }
        return out;
    }

    private static String label(AbstractWidget w) {
        String text = w.m_6035_() == null ? "" : w.m_6035_().getString();
        String kind = w.getClass().getSimpleName().isEmpty() ? w.getClass().getSuperclass().getSimpleName() : w.getClass().getSimpleName();
        if (!text.isEmpty()) return kind + " \"" + text + "\"";
        return w instanceof ImageButton ib ? kind + " " + ib.texture() : kind;
    }

    /** Host click: widget by number (from 1), by exact text, or by part of its label; clicks its centre through this screen's mouse handling. */
    public boolean clickWidget(String which) {
        AbstractWidget target = null;
        try {
            int i = Integer.parseInt(which.trim()) - 1;
            if (i >= 0 && i < widgets.size()) target = widgets.get(i);
        } catch (NumberFormatException e) {
            for (AbstractWidget w : widgets)
                if (w.f_93624_ && w.m_6035_() != null && w.m_6035_().getString().equals(which)) { target = w; break; }
            for (AbstractWidget w : widgets)
                if (target == null && w.f_93624_ && label(w).contains(which)) target = w;
        }
        if (target == null) return false;
        double x = target.m_252754_() + target.m_5711_() / 2.0, y = target.m_252907_() + target.m_93694_() / 2.0;
        if (f_96541_ != null) f_96541_.moveMouse(x, y);
        return m_6375_(x, y, 0);
    }
}
