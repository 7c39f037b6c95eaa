// Stand-in for the corpse mod's death history screen: pages through a player's deaths, drawing each with a dummy player model.
package de.maxhenkel.corpse.gui;

import com.mojang.authlib.GameProfile;

import de.maxhenkel.corpse.corelib.death.Death;
import de.maxhenkel.corpse.entities.DummyPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class DeathHistoryScreen extends net.minecraft.client.gui.screens.Screen {
    private final List<Death> deaths;
    private final Map<Death, DummyPlayer> players = new HashMap<>();
    private int index;

    public DeathHistoryScreen(List<Death> deaths) {
        super(Component.m_237113_("Death History"));
        this.deaths = deaths;
        this.index = Math.max(0, deaths.size() - 1);
    }

    protected void m_7856_() {
        m_142416_(new Button(10, 10, 20, 20, Component.m_237113_("<"), b -> index = Math.max(0, index - 1)));
        m_142416_(new Button(40, 10, 20, 20, Component.m_237113_(">"), b -> index = Math.min(deaths.size() - 1, index + 1)));
        m_142416_(new Button(70, 10, 60, 20, Component.m_237113_("Close"), b -> m_7379_()));
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderLabels(graphics, mouseX, mouseY);
    }

    /** The shown death's owner, place and time, and its dummy player (one per death, made on first show). */
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        if (deaths.isEmpty()) {
            graphics.m_280430_(f_96547_, Component.m_237113_("No deaths"), 10, 40, 0xFFFFFF);
            return;
        }
        Death death = deaths.get(index);
        Function<Death, String> where = d -> String.format("%.1f %.1f %.1f", d.getPosX(), d.getPosY(), d.getPosZ());
        graphics.m_280430_(f_96547_, Component.m_237113_((index + 1) + "/" + deaths.size() + " " + death.getPlayerName()
                + " at " + where.apply(death) + ", " + death.getAllItems().size() + " items"), 10, 40, 0xFFFFFF);
        DummyPlayer dummy = players.computeIfAbsent(death,
                d -> new DummyPlayer(f_96541_.f_91073_, new GameProfile(d.getPlayerUUID(), d.getPlayerName()), d.getModel()));
        // Only the dummy's display name is printed here, whereas the mod's screen draws the dummy
        // player's model itself.
        graphics.m_280430_(f_96547_, dummy.m_5446_(), 10, 52, 0xFFFFFF);
    }

    public List<Death> getDeaths() { return deaths; }

    public DummyPlayer dummyOf(Death death) { return players.get(death); }
}
