// Stand-in for Minecraft's chat Component: text with styles and siblings, read back as a plain string.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.List;
import net.minecraft.locale.Language;

public interface Component extends Message {
    String m_214077_();

    Style m_7383_();

    List<Component> m_7360_();

    default String getString() {
        StringBuilder sb = new StringBuilder(m_214077_());
        for (Component c : m_7360_()) sb.append(c.getString());
        return sb.toString();
    }

    default MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(m_214077_());
        copy.m_6270_(m_7383_());
        for (Component c : m_7360_()) copy.m_7220_(c.m_6881_());
        return copy;
    }

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent m_237119_() {
        return new MutableComponent("");
    }

    /**
     * Resolves the key once, into literal text; Minecraft keeps it translatable, resolved when
     * displayed.
     */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(Language.m_128107_().m_6834_(key));
    }
}
