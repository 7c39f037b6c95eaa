/*
 * Draws one 10×15 lock icon for a single inventory slot and sends that slot's index to the server
 * when it is clicked. The icon never decides its own state: refreshState pulls a State from the
 * supplier given at construction and stores it in currentState. The render method and the
 * visibility flags both read that stored value, so refreshState has to run before drawing whenever
 * the state may have changed.
 */
package com.qualatro.braintransplant.client;

import com.qualatro.braintransplant.BrainTransplantAddon;
import com.qualatro.braintransplant.network.BrainTransplantNetwork;
import com.qualatro.braintransplant.network.ToggleLockPacket;

import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Single icon-only button shown under each slot of the hardcore host's technique inventory.
 *
 * Display rules:
 * - NONE → the button is hidden.
 * - UNLOCKED → unlock icon, clickable.
 * - LOCKED → lock icon, clickable.
 * - NOT_LOCKABLE → "no lock" icon, shown but inactive.
 */
public class LockToggleButton extends AbstractWidget {
    public enum State { NONE, UNLOCKED, LOCKED, NOT_LOCKABLE }

    private static final ResourceLocation UNLOCK_TEXTURE = new ResourceLocation(BrainTransplantAddon.MOD_ID, "textures/screens/unlock.png");
    private static final ResourceLocation LOCK_TEXTURE = new ResourceLocation(BrainTransplantAddon.MOD_ID, "textures/screens/lock.png");
    private static final ResourceLocation NOT_LOCKABLE_TEXTURE = new ResourceLocation(BrainTransplantAddon.MOD_ID, "textures/screens/notlockable.png");

    // Exact pixel footprint of each source PNG (all three should match).
    private static final int UNLOCK_W = 10, UNLOCK_H = 15;
    /**
     * All three textures are declared 10×15, which equals the box size, so the bottom-anchoring
     * offset in the render method is currently zero.
     */
    private static final int LOCK_W = 10, LOCK_H = 15;
    private static final int NOT_LOCKABLE_W = 10, NOT_LOCKABLE_H = 15;

    /** Button footprint — every slot button is drawn inside this same 10×15 box so PNGs at
     * different native sizes line up. */
    public static final int BOX_HEIGHT = 15;
    public static final int BOX_WIDTH = 10;

    /**
     * Slot index sent unchanged in the ToggleLockPacket; the button never reads or checks it.
     */
    private final int slot;
    private final Supplier<State> stateSupplier;
    /**
     * Starts as NONE, so until refreshState is first called the render method falls through to the
     * default branch.
     */
    private State currentState = State.NONE;

    // Top at bottomY - BOX_HEIGHT, so the button's bottom edge sits at bottomY. The
    // widget box is a consistent 10×15 either way, so NONE-hidden boxes don't shift the layout.
    public LockToggleButton(int x, int bottomY, int slot, Supplier<State> stateSupplier) {
        // The caller passes the bottom edge, and the top is worked out from it; for example,
        // bottomY 100 gives a top y of 85.
        super(x, bottomY - BOX_HEIGHT, BOX_WIDTH, BOX_HEIGHT, Component.m_237119_());
        this.slot = slot;
        this.stateSupplier = stateSupplier;
    }

    /**
     * Re-reads the supplier each call. f_93624_ is true for every state except NONE, and f_93623_
     * is true only for UNLOCKED and LOCKED, which puts the display rules above into effect.
     */
    public void refreshState() {
        this.currentState = stateSupplier.get();
        this.f_93624_ = currentState != State.NONE;
        this.f_93623_ = currentState == State.UNLOCKED || currentState == State.LOCKED;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        ResourceLocation texture;
        int width;
        int height;
        // NONE and NOT_LOCKABLE both land in the default branch, so a NONE button that is drawn
        // anyway shows the no-lock icon.
        switch (currentState) {
            case UNLOCKED -> {
                texture = UNLOCK_TEXTURE;
                width = UNLOCK_W;
                height = UNLOCK_H;
            }
            case LOCKED -> {
                texture = LOCK_TEXTURE;
                width = LOCK_W;
                height = LOCK_H;
            }
            default -> {
                texture = NOT_LOCKABLE_TEXTURE;
                width = NOT_LOCKABLE_W;
                height = NOT_LOCKABLE_H;
            }
        }
        // Bottom-anchor within the consistent 10×15 box (x stays at the slot button's x), so a
        // shorter PNG sits aligned with all the other slot buttons.
        int drawY = this.m_252907_() + (BOX_HEIGHT - height);
        // The whole PNG is drawn once at its native size, starting from texture coordinate 0,0 and
        // with the texture size equal to the drawn size, so nothing is tiled or cropped.
        graphics.m_280163_(texture, this.m_252754_(), drawY, 0.0F, 0.0F, width, height, width, height);
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        // Only the request is sent; currentState is not changed here, so the icon updates only
        // once the supplier reports the new state and refreshState runs again.
        BrainTransplantNetwork.CHANNEL.sendToServer(new ToggleLockPacket(slot));
    }

    @Override
    protected void m_168797_(NarrationElementOutput narrationElementOutput) {
        // no narration
    }
}
