/*
 * Draws a 20×20 colored square in the top-left of the HUD that shows ClientBrainTransplantState's
 * current technique weight. The handler is registered on the client event bus and runs after each
 * GUI overlay is rendered. A chain of early returns lets it draw only after the hotbar overlay,
 * only with the debug flag on, and only for a present local player who has the PlayerVariables
 * capability and is in brain-transplant mode.
 */
package com.qualatro.braintransplant.client;

import com.qualatro.braintransplant.BrainTransplantAddon;
import com.qualatro.braintransplant.ClientBrainTransplantState;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * In-game debug indicator for the brain-transplant technique weight. Shows a colored box
 * in the top-left corner:
 *
 * <ul>
 *   <li>green  → weight 1</li>
 *   <li>yellow → weight 2</li>
 *   <li>orange → weight 3</li>
 *   <li>red    → any other weight</li>
 * </ul>
 *
 * Only renders when the debug overlay is enabled and the local player is in brain-transplant mode.
 */
@Mod.EventBusSubscriber(modid = BrainTransplantAddon.MOD_ID, value = Dist.CLIENT)
public final class TechniqueWeightDebugOverlay {
    /**
     * The square is BOX_SIZE wide and placed MARGIN pixels from the top and left screen edges.
     */
    private static final int BOX_SIZE = 20;
    private static final int MARGIN = 10;

    /**
     * ARGB values with full alpha, so the square is drawn fully opaque.
     */
    private static final int GREEN = 0xFF00C000;
    private static final int YELLOW = 0xFFE0E000;
    private static final int ORANGE = 0xFFE07000;
    private static final int RED = 0xFFE00000;

    private TechniqueWeightDebugOverlay() {
    }

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        // The Post event fires once for each overlay, so this check keeps the square to a single
        // draw per frame, after the hotbar.
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) {
            return;
        }
        if (!ClientBrainTransplantState.isDebugOverlayEnabled()) {
            return;
        }
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            return;
        }
        // Requires the player's variables capability to be present.
        CursedfateModVariables.PlayerVariables pv = player
                .getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
        // pv is only checked for presence; none of its values are read below.
        if (pv == null) {
            return;
        }
        // Only visible in brain-transplant mode.
        if (!ClientBrainTransplantState.isLocalBrainTransplant(player)) {
            return;
        }

        // Weights 1 to 3 each get their own color, and anything else, such as 0 or 4, falls to
        // RED.
        int color = switch (ClientBrainTransplantState.getTechniqueWeight()) {
            case 1 -> GREEN;
            case 2 -> YELLOW;
            case 3 -> ORANGE;
            default -> RED;
        };

        // Fixed box in the top-left corner.
        int x = MARGIN;
        int y = MARGIN;
        // The arguments are the two corners, so the fill covers (10,10) to (30,30).
        event.getGuiGraphics().m_280509_(x, y, x + BOX_SIZE, y + BOX_SIZE, color);
    }
}
