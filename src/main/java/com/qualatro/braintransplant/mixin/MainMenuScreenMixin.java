/*
 * Extends the main menu screen for a local Brain Transplant player. Init adds a button that sends
 * OpenSecondaryMenuPacket to the server, plus six lock toggles whose state comes from lockState.
 * Each frame, the HEAD render hook sets the button's visibility and refreshes the toggles, and the
 * TAIL hooks draw hover tooltips. The background hooks draw the current technique icon before the
 * menu border, and a plus sign on each empty slot from 2 to 6 on the primary page. Every hook
 * re-reads the player variables capability and does nothing when it is absent or the player is not
 * a Brain Transplant user.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.AbilityCatalog;
import com.qualatro.braintransplant.BrainTransplantAddon;
import com.qualatro.braintransplant.ClientBrainTransplantState;
import com.qualatro.braintransplant.LockedAbilities;
import com.qualatro.braintransplant.MechamaruHotbarSwap;
import com.qualatro.braintransplant.TechniqueIconCatalog;
import com.qualatro.braintransplant.client.LockToggleButton;
import com.qualatro.braintransplant.compat.AurasIconCompat;
import com.qualatro.braintransplant.compat.OptionalCompat;
import com.qualatro.braintransplant.network.BrainTransplantNetwork;
import com.qualatro.braintransplant.network.OpenSecondaryMenuPacket;
import com.mojang.blaze3d.systems.RenderSystem;

import cursedfate.client.gui.MainMenuScreen;
import cursedfate.network.CursedfateModVariables;
import cursedfate.world.inventory.MainMenuMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MainMenuScreen.class, remap = false)
public abstract class MainMenuScreenMixin extends AbstractContainerScreen<MainMenuMenu> {

    /**
     * Horizontal offsets of the six menu slots from the screen's left edge, indexed by slot minus
     * one; the lock toggles, plus icons and their hover boxes all use them.
     */
    private static final int[] SLOT_X = {-68, -43, -18, 7, 32, 56};

    /**
     * Extra rightward shift that applies only to the lock toggles.
     */
    private static final int LOCK_ICON_CENTERING_OFFSET = 2;

    /**
     * Filled by init at index slot minus one; entries stay null until then, and the render hook
     * skips null entries.
     */
    @Unique
    private final LockToggleButton[] cursedfatebraintransplant$lockButtons = new LockToggleButton[6];

    /**
     * Present only to satisfy the superclass constructor.
     */
    private MainMenuScreenMixin(MainMenuMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /**
     * Needs both a non-null pv and the local Brain Transplant flag; because pv is checked here,
     * callers can read its fields right after a true result.
     */
    @Unique
    private boolean cursedfatebraintransplant$isBrainTransplantPlayer(CursedfateModVariables.PlayerVariables pv) {
        return pv != null && ClientBrainTransplantState.isLocalBrainTransplant(entity);
    }

    /**
     * Other players get no additions, which leaves the button field null and the lock array empty.
     */
    @Inject(method = "m_7856_", at = @At("TAIL"))
    private void cursedfatebraintransplant$addSecondaryMenuButton(CallbackInfo ci) {
        CursedfateModVariables.PlayerVariables pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv == null || !ClientBrainTransplantState.isLocalBrainTransplant(entity)) {
            return;
        }

        // Placed relative to the screen origin with the same offsets the tooltip hook tests, so
        // the two must change together.
        this.cursedfatebraintransplant$secondaryTechniqueButton = new ImageButton(f_97735_ + SECONDARY_TECHNIQUE_BUTTON_X_OFFSET,
                f_97736_ + SECONDARY_TECHNIQUE_BUTTON_Y_OFFSET, SECONDARY_TECHNIQUE_BUTTON_WIDTH,
                SECONDARY_TECHNIQUE_BUTTON_HEIGHT, 0, 0,
                SECONDARY_TECHNIQUE_BUTTON_HEIGHT,
                new ResourceLocation(BrainTransplantAddon.MOD_ID, "textures/screens/secondarytechnique.png"),
                SECONDARY_TECHNIQUE_BUTTON_WIDTH, SECONDARY_TECHNIQUE_BUTTON_HEIGHT,
                e -> BrainTransplantNetwork.CHANNEL.sendToServer(new OpenSecondaryMenuPacket()));
        m_142416_(this.cursedfatebraintransplant$secondaryTechniqueButton);

        // Lock toggles sit 77 pixels above the top edge; slot 1 lands at the left edge minus 68
        // plus 2, which is the left edge minus 66.
        for (int slot = 1; slot <= 6; slot++) {
            // Copied so that each button's lambda captures a fixed slot number.
            int slotIndex = slot;
            int x = f_97735_ + SLOT_X[slot - 1] + LOCK_ICON_CENTERING_OFFSET;
            int bottomY = f_97736_ - 77;
            LockToggleButton button = new LockToggleButton(x, bottomY, slotIndex,
                    () -> cursedfatebraintransplant$lockState(slotIndex));
            this.cursedfatebraintransplant$lockButtons[slot - 1] = button;
            m_142416_(button);
        }
    }

    /**
     * Runs before the screen draws, so visibility and lock states are current for this frame.
     */
    @Inject(method = "m_88315_", at = @At("HEAD"))
    private void cursedfatebraintransplant$refreshLockButtons(GuiGraphics guiGraphics, int mouseX, int mouseY,
                                                              float partialTicks, CallbackInfo ci) {
        CursedfateModVariables.PlayerVariables pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        boolean isBrainTransplantPlayer = cursedfatebraintransplant$isBrainTransplantPlayer(pv);
        if (this.cursedfatebraintransplant$secondaryTechniqueButton != null) {
            // pv is dereferenced only after isBrainTransplantPlayer has shown it is non-null, and
            // the button is hidden in Mechamaru form.
            this.cursedfatebraintransplant$secondaryTechniqueButton.f_93624_ = isBrainTransplantPlayer && !pv.InMechamaruForm;
        }
        for (LockToggleButton button : this.cursedfatebraintransplant$lockButtons) {
            if (button != null) {
                button.refreshState();
            }
        }
    }

    /**
     * Injected where the menu border texture constant is loaded, so the icon is drawn before the
     * border.
     */
    @Inject(method = "m_7286_",
            at = @At(value = "CONSTANT", args = "stringValue=cursedfate:textures/screens/menuborder.png"))
    private void cursedfatebraintransplant$drawAcquiredTechniqueIcon(GuiGraphics guiGraphics, float partialTicks, int gx, int gy, CallbackInfo ci) {
        CursedfateModVariables.PlayerVariables pv = entity.getCapability(
                CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (!cursedfatebraintransplant$isBrainTransplantPlayer(pv)) {
            return;
        }
        if (!"Innate".equals(pv.Menu)) {
            return;
        }
        boolean onPrimaryPage = pv.MenuAbilitySlotId1 == BrainTransplantAddon.ABILITY_ID;
        final String techniqueForIcon;
        // Mechamaru form takes priority over the page choice.
        if (pv.InMechamaruForm) {
            techniqueForIcon = MechamaruHotbarSwap.PUPPET_TECHNIQUE;
        } else {
            techniqueForIcon = onPrimaryPage ? BrainTransplantAddon.TECHNIQUE_NAME : ClientBrainTransplantState.getUnlockedTechnique();
        }

        TechniqueIconCatalog.Icon icon = TechniqueIconCatalog.get(techniqueForIcon);
        // Techniques without a catalog entry draw no icon.
        if (icon == null) {
            return;
        }

        ResourceLocation texture = icon.texture();

        // The final copy exists because the lambda can capture only effectively final values, and
        // texture is reassigned. OptionalCompat is keyed on cursedfate_auras and receives the
        // plain texture as its fallback result.
        ResourceLocation finalTexture = texture;
        texture = OptionalCompat.call(OptionalCompat.AURAS,
                () -> AurasIconCompat.recolorTechniqueIcon(finalTexture, icon.x(), icon.y(), icon.size()),
                texture);

        // Resets tint and blending so that state left by earlier draws does not change the icon.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.defaultBlendFunc();
        guiGraphics.m_280163_(texture, f_97735_ + icon.x(), f_97736_ + icon.y(),
                0.0F, 0.0F, icon.size(), icon.size(), icon.size(), icon.size());
    }

    /**
     * Offsets from the screen origin; the tooltip hit box reuses them, so changing them moves both
     * the button and its tooltip.
     */
    private static final int SECONDARY_TECHNIQUE_BUTTON_X_OFFSET = -178;

    private static final int SECONDARY_TECHNIQUE_BUTTON_Y_OFFSET = -96;

    private static final int SECONDARY_TECHNIQUE_BUTTON_WIDTH = 20;

    private static final int SECONDARY_TECHNIQUE_BUTTON_HEIGHT = 18;
    @Unique
    private ImageButton cursedfatebraintransplant$secondaryTechniqueButton;

    @Inject(method = "m_88315_", at = @At("TAIL"))
    private void cursedfatebraintransplant$renderSecondaryTechniqueTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY,
                                                                           float partialTicks, CallbackInfo ci) {
        // Shows nothing while the button is missing or hidden.
        if (this.cursedfatebraintransplant$secondaryTechniqueButton == null || !this.cursedfatebraintransplant$secondaryTechniqueButton.f_93624_) {
            return;
        }
        int x = f_97735_ + SECONDARY_TECHNIQUE_BUTTON_X_OFFSET;
        int y = f_97736_ + SECONDARY_TECHNIQUE_BUTTON_Y_OFFSET;
        // Half-open box covering x through x plus 19 and y through y plus 17.
        if (mouseX >= x && mouseX < x + SECONDARY_TECHNIQUE_BUTTON_WIDTH
                && mouseY >= y && mouseY < y + SECONDARY_TECHNIQUE_BUTTON_HEIGHT) {
            guiGraphics.m_280557_(f_96547_, Component.m_237113_("Host"), mouseX, mouseY);
        }
    }

    @Unique
    private static final ResourceLocation EMPTY_LOCK_SLOT_PLUS_TEXTURE =
            new ResourceLocation(BrainTransplantAddon.MOD_ID, "textures/screens/plus.png");

    @Shadow
    private Player entity;

    @Unique
    private static final int PLUS_TEXTURE_SIZE = 15;

    @Unique
    private static final float PLUS_OFFSET_X = 0.0F;

    @Unique
    private static final float PLUS_OFFSET_Y = 0.0F;

    /**
     * Drawn at the end of the background pass, after the border.
     */
    @Inject(method = "m_7286_", at = @At("TAIL"))
    private void cursedfatebraintransplant$drawEmptyLockSlotPlus(GuiGraphics guiGraphics, float partialTicks, int gx, int gy, CallbackInfo ci) {
        CursedfateModVariables.PlayerVariables pv = entity.getCapability(
                CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (!cursedfatebraintransplant$isBrainTransplantPlayer(pv) || !"Innate".equals(pv.Menu)) {
            return;
        }
        boolean onPrimaryPage = pv.MenuAbilitySlotId1 == BrainTransplantAddon.ABILITY_ID;
        if (!onPrimaryPage) {
            return;
        }
        // Slot 1 never gets a plus; a slot counts as empty when its value is 0 or less.
        for (int slot = 2; slot <= 6; slot++) {
            if (AbilityCatalog.menuSlotValue(pv, slot) > 0) {
                continue;
            }
            // Center the plus texture over the 14px slot
            float drawX = f_97735_ + SLOT_X[slot - 1]
                    + (14 - PLUS_TEXTURE_SIZE) / 2.0F + PLUS_OFFSET_X;
            // With a 15px texture the offset term is (14 minus 15) / 2 = -0.5, so the plus starts
            // half a pixel left of and above the slot, whose top is 73 pixels above the screen's
            // top edge.
            float drawY = f_97736_ - 73
                    + (14 - PLUS_TEXTURE_SIZE) / 2.0F + PLUS_OFFSET_Y;
            // The float translation carries the half-pixel offset that blit's integer coordinates
            // cannot express; popping afterwards keeps it from building up across slots.
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(drawX, drawY, 0.0F);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            RenderSystem.defaultBlendFunc();
            guiGraphics.m_280163_(EMPTY_LOCK_SLOT_PLUS_TEXTURE, 0, 0, 0.0F, 0.0F,
                    PLUS_TEXTURE_SIZE, PLUS_TEXTURE_SIZE, PLUS_TEXTURE_SIZE, PLUS_TEXTURE_SIZE);
            guiGraphics.m_280168_().m_85849_();
        }
    }

    @Inject(method = "m_88315_", at = @At("TAIL"))
    private void cursedfatebraintransplant$renderEmptyLockSlotTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY,
                                                                      float partialTicks, CallbackInfo ci) {
        CursedfateModVariables.PlayerVariables pv = entity.getCapability(
                CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (!cursedfatebraintransplant$isBrainTransplantPlayer(pv) || !"Innate".equals(pv.Menu)) {
            return;
        }
        boolean onPrimaryPage = pv.MenuAbilitySlotId1 == BrainTransplantAddon.ABILITY_ID;
        if (!onPrimaryPage) {
            return;
        }
        // Uses the same slots and the same empty test as the plus drawing, so the tooltip appears
        // only over a drawn plus.
        for (int slot = 2; slot <= 6; slot++) {
            if (AbilityCatalog.menuSlotValue(pv, slot) > 0) {
                continue;
            }
            int x = f_97735_ + SLOT_X[slot - 1];
            int y = f_97736_ - 73;
            // The hit box is 14 by 14, from x through x plus 13, which matches the slot rather
            // than the 15px texture.
            if (mouseX >= x && mouseX < x + PLUS_TEXTURE_SIZE - 1
                    && mouseY >= y && mouseY < y + PLUS_TEXTURE_SIZE - 1) {
                guiGraphics.m_280557_(f_96547_, Component.m_237113_("Empty"), mouseX, mouseY);
                // Stops at the first match so that only one tooltip is drawn.
                return;
            }
        }
    }

    /**
     * Supplier for each lock toggle, evaluated again whenever the toggle refreshes.
     */
    @Unique
    private LockToggleButton.State cursedfatebraintransplant$lockState(int slot) {
        CursedfateModVariables.PlayerVariables pv = entity.getCapability(
                CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (!cursedfatebraintransplant$isBrainTransplantPlayer(pv)
                || !"Innate".equals(pv.Menu) || pv.InMechamaruForm) {
            return LockToggleButton.State.NONE;
        }
        double abilityId = AbilityCatalog.menuSlotValue(pv, slot);
        // Empty slots and the ability values 7 and 9001.0 show no toggle.
        if (abilityId <= 0 || abilityId == 7 || abilityId == BrainTransplantAddon.ABILITY_ID) {
            return LockToggleButton.State.NONE;
        }
        boolean onPrimaryPage = pv.MenuAbilitySlotId1 == BrainTransplantAddon.ABILITY_ID;
        // Lock slots count only on the primary page; elsewhere the unlocked technique is used.
        int lockSlotForThisMenuSlot = onPrimaryPage ? LockedAbilities.lockSlotForMenuSlot(slot) : 0;
        boolean isPrimaryLockedDisplay = lockSlotForThisMenuSlot != 0;

        if (!AbilityCatalog.isLockable(slot, abilityId, isPrimaryLockedDisplay, true)) {
            return LockToggleButton.State.NOT_LOCKABLE;
        }

        // Follows the same technique choice and normalization as the bind-source lookup in
        // MainMenuButtonMessageMixin, so the lock state and the bind tagging refer to the same
        // technique.
        String technique = isPrimaryLockedDisplay
                ? ClientBrainTransplantState.getLockedTechnique(lockSlotForThisMenuSlot)
                : ClientBrainTransplantState.getUnlockedTechnique();
        technique = LockedAbilities.normalizeSharedTechnique(technique, abilityId);
        return ClientBrainTransplantState.isAbilityLocked(technique, abilityId)
                ? LockToggleButton.State.LOCKED : LockToggleButton.State.UNLOCKED;
    }
}
