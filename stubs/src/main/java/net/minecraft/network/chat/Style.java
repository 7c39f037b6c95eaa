// Stand-in for Minecraft's chat Style: the set of formatting codes applied to a component.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

/**
 * Holds only formatting codes, without the click and hover events, insertion or font of
 * Minecraft's Style.
 */
public final class Style {
    public static final Style f_131099_ = new Style(EnumSet.noneOf(ChatFormatting.class));
    private final Set<ChatFormatting> formats;

    private Style(Set<ChatFormatting> formats) { this.formats = formats; }

    public Style m_131157_(ChatFormatting format) {
        EnumSet<ChatFormatting> set = EnumSet.noneOf(ChatFormatting.class);
        set.addAll(formats);
        if (format == ChatFormatting.RESET) set.clear();
        else {
            if (format.m_126664_()) set.removeIf(ChatFormatting::m_126664_);
            set.add(format);
        }
        return new Style(set);
    }

    public boolean has(ChatFormatting format) { return formats.contains(format); }
    public boolean equals(Object o) { return o instanceof Style s && s.formats.equals(formats); }
    public int hashCode() { return formats.hashCode(); }
}
