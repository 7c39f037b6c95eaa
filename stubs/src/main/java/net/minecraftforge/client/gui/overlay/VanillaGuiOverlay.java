// Stand-in for Forge's VanillaGuiOverlay: the vanilla HUD layers, in drawing order.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    CROSSHAIR("crosshair"), BOSS_EVENT_PROGRESS("boss_event_progress"), HOTBAR("hotbar"), PLAYER_HEALTH("player_health"),
    ARMOR_LEVEL("armor_level"), FOOD_LEVEL("food_level"), EXPERIENCE_BAR("experience_bar"), ITEM_NAME("item_name"),
    POTION_ICONS("potion_icons"), DEBUG_TEXT("debug_text"), CHAT_PANEL("chat_panel"), PLAYER_LIST("player_list");

    private final ResourceLocation id;
    private NamedGuiOverlay type;

    VanillaGuiOverlay(String id) { this.id = new ResourceLocation("minecraft", id); }

    public ResourceLocation id() { return id; }

    /**
     * Built here from the id alone, whereas Forge looks the layer up among the registered
     * overlays.
     */
    public NamedGuiOverlay type() {
        if (type == null) type = new NamedGuiOverlay(id);
        return type;
    }
}
