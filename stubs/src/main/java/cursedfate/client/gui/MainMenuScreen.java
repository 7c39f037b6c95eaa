// Stand-in for the base mod's main-menu screen: technique page, six ability slots, both hotbar presets, their buttons.
package cursedfate.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import cursedfate.CursedfateMod;
import cursedfate.network.CursedfateModVariables;
import cursedfate.network.CursedfateModVariables.PlayerVariables;
import cursedfate.network.MainMenuButtonMessage;
import cursedfate.procedures.AbilityReturnDescrisionProcedure;
import cursedfate.procedures.ReturnDomainVarientLimitlessProcedure;
import cursedfate.procedures.ReturnDomainVarientProcedure;
import cursedfate.procedures.ReturnDomainVarientShrineProcedure;
import cursedfate.procedures.ReturnMasteryProcedure;
import cursedfate.world.inventory.MainMenuMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/**
 * Draws the menu as text over a 360×200 border: technique, mastery and cursed energy, bind lines
 * while AbilityToBind is nonzero, the domain-variant overlay, the six slot descriptions on the
 * Innate menu, eleven hotbar ids with cooldowns from preset 1 (AbilityNum1–11) or preset 2
 * (12–22), and per-key icon, toggle and Maximum Output marks read reflectively from numbered
 * procedures. Each button press sends its id and the menu's position to the server and also runs
 * the same action locally; hotbar keys 1–7 use ids 4–10 and 8–11 ids 31–34, clear keys 1–5 ids
 * 11–15 and 6–11 ids 22–27.
 */
public class MainMenuScreen extends AbstractContainerScreen<MainMenuMenu> {
    /** Left edges of the six ability-menu slots, from the screen centre. */
    private static final int[] SLOT_X = {-68, -43, -18, 7, 32, 56};
    private final int x, y, z;
    private Player entity;

    public MainMenuScreen(MainMenuMenu container, Inventory inventory, Component text) {
        super(container, inventory, text);
        this.x = container.x;
        this.y = container.y;
        this.z = container.z;
        this.entity = container.entity;
        this.f_97726_ = 0;
        this.f_97727_ = 0;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTicks, int gx, int gy) {
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        guiGraphics.m_280163_(new ResourceLocation("cursedfate:textures/screens/menuborder.png"), f_97735_ - 180, f_97736_ - 100,
                0.0F, 0.0F, 360, 200, 360, 200);
        RenderSystem.disableBlend();
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        PlayerVariables pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new PlayerVariables());
        guiGraphics.m_280056_(f_96547_, "Technique: " + pv.Technique + " | " + ReturnMasteryProcedure.execute(entity)
                + " | CE " + (int) pv.CursedEnegry + "/" + (int) pv.CursedEnegryMax, -170, -95, 0xFFFFFF, false);
        for (int line = 1; pv.AbilityToBind != 0 && line <= 4; line++)
            guiGraphics.m_280056_(f_96547_, "Bind " + line + ": " + AbilityReturnDescrisionProcedure.execute(entity, line), 60, -60 + line * 10, 0xFFFFFF, false);
        String variant = ReturnDomainVarientShrineProcedure.execute(entity) ? "Shrine" : ReturnDomainVarientLimitlessProcedure.execute(entity) ? "Limitless"
                : ReturnDomainVarientProcedure.execute(entity) ? "generic" : null;
        if (variant != null)
            guiGraphics.m_280056_(f_96547_, "Domain variant overlay: " + variant, -170, -85, 0xFFFFFF, false);
        if ("Innate".equals(pv.Menu))
            for (int slot = 1; slot <= 6; slot++)
                guiGraphics.m_280056_(f_96547_, slot + ": " + description(pv, slot), -170, -60 + slot * 10, 0xFFFFFF, false);
        int first = pv.PresetSwich ? 12 : 1;
        StringBuilder bar = new StringBuilder("Hotbar" + (pv.PresetSwich ? " (preset 2):" : ":"));
        for (int slot = first; slot < first + 11; slot++)
            bar.append(' ').append((int) PlayerVariables.num(pv, "AbilityNum" + slot))
                    .append(PlayerVariables.num(pv, "abilitycooldown" + slot) > 0 ? "(" + (int) PlayerVariables.num(pv, "abilitycooldown" + slot) + "s)" : "");
        guiGraphics.m_280056_(f_96547_, bar.toString(), -170, 20, 0xFFFFFF, false);
        // The hotbar keys as the base mod draws them: icon id, "*" toggled, "!" Maximum Output lit.
        StringBuilder keys = new StringBuilder("Keys:");
        for (int key = 1; key <= 11; key++)
            keys.append(' ').append((int) (double) (Double) display("ReturnAbility", key))
                    .append(Boolean.TRUE.equals(display("Toggleability", key)) ? "*" : "")
                    .append(Boolean.TRUE.equals(display("ReturnMaxiumOutput", key)) ? "!" : "");
        guiGraphics.m_280056_(f_96547_, keys.toString(), -170, 30, 0xFFFFFF, false);
    }

    private Object display(String procedure, int key) {
        try {
            return Class.forName("cursedfate.procedures." + procedure + key + "Procedure").getMethod("execute", Entity.class).invoke(null, entity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object description(PlayerVariables pv, int slot) {
        try {
            return PlayerVariables.class.getField("AbilityMenuDescribsion" + slot).get(pv);
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }

    @Override
    public void m_7856_() {
        super.m_7856_();
        button(0, "Innate", -178, -72, 40, 14);
        button(1, "Reset Keybinds", 120, 60, 56, 14);
        button(2, "Switch Preset", 120, 40, 56, 14);
        for (int slot = 1; slot <= 6; slot++)
            button(15 + slot, "Ability " + slot, SLOT_X[slot - 1], -73, 14, 14);
        for (int key = 1; key <= 11; key++) {
            button(key <= 7 ? key + 3 : key + 23, "Hotbar " + key, -140 + 24 * (key - 1), 40, 18, 18);
            button(key <= 5 ? key + 10 : key + 16, "Clear " + key, -136 + 24 * (key - 1), 60, 10, 10);
        }
    }

    private void button(int id, String label, int bx, int by, int w, int h) {
        ImageButton button = new ImageButton(f_97735_ + bx, f_97736_ + by, w, h, 0, 0, h,
                new ResourceLocation("cursedfate:textures/screens/button.png"), w, h * 2, e -> press(id));
        button.m_93666_(Component.m_237113_(label));
        m_142416_(button);
    }

    /** As the base mod's buttons do: the server handles the press, and the client runs it on its copy too. */
    private void press(int id) {
        CursedfateMod.PACKET_HANDLER.sendToServer(new MainMenuButtonMessage(id, x, y, z));
        MainMenuButtonMessage.handleButtonAction(entity, id, x, y, z);
    }
}
