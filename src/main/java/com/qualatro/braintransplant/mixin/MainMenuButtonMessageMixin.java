/*
 * Hooks the server-side handling of main menu button presses to track which technique a Brain
 * Transplant host binds into each hotbar slot. A HEAD injection snapshots the target physical
 * hotbar slot before the original handler commits the bind, and parks it in two static fields
 * together with the player's UUID. The TAIL injection takes that snapshot back, reads the slot's
 * new value, and either records or clears the slot's source technique. Set-ability-to-bind buttons
 * instead stage a pending technique for a later hotbar press to use, and on the client the same
 * buttons record the clicked source locally.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.addonpatcher.AddonAbilityCastTranslator;
import com.qualatro.braintransplant.BrainTransplantAddon;
import com.qualatro.braintransplant.BrainTransplantDisguise;
import com.qualatro.braintransplant.BrainTransplantPlayerState;
import com.qualatro.braintransplant.ClientBrainTransplantState;
import com.qualatro.braintransplant.CopyHotbarBinding;
import com.qualatro.braintransplant.HotbarPhysicalSlots;
import com.qualatro.braintransplant.HotbarSnapshot;
import com.qualatro.braintransplant.LockedAbilities;
import com.qualatro.braintransplant.MaximumOutputScope;

import cursedfate.network.CursedfateModVariables;
import cursedfate.network.MainMenuButtonMessage;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MainMenuButtonMessage.class, remap = false)
public class MainMenuButtonMessageMixin {

    /**
     * Set only at HEAD and always cleared when read at TAIL; it pairs with the snapshot field so a
     * snapshot is handed back only to the player it was taken for.
     */
    @Unique
    private static UUID cursedfatebraintransplant$snapshotOwner;

    @Unique
    private static HotbarSnapshot cursedfatebraintransplant$snapshot;

    /**
     * Maps buttons 16 to 21 onto menu slots 1 to 6 (16 gives 1, 21 gives 6); any other button
     * gives 0, which callers read as not a set-ability button.
     */
    @Unique
    private static int menuSlotForSetAbilityToBindButton(int buttonID) {
        return buttonID >= 16 && buttonID <= 21 ? buttonID - 15 : 0;
    }

    /**
     * Maps hotbar buttons to a 1-based index: 4 to 10 give 1 to 7, and 31 to 34 give 8 to 11 (31
     * minus 23 is 8); 0 means the button is not a hotbar button.
     */
    @Unique
    private static int hotbarButtonIndex(int buttonID) {
        if (buttonID >= 4 && buttonID <= 10) {
            return buttonID - 3;
        }
        if (buttonID >= 31 && buttonID <= 34) {
            return buttonID - 23;
        }
        return 0;
    }

    /**
     * Requires hotbarButtonIndex from 1 up to the row count of HotbarPhysicalSlots.SLOTS; each row
     * holds two physical slots, and the second is used when PresetSwich is true.
     */
    @Unique
    private static int physicalSlotFor(int hotbarButtonIndex, boolean presetSwitch) {
        int[] pair = HotbarPhysicalSlots.SLOTS[hotbarButtonIndex - 1];
        return presetSwitch ? pair[1] : pair[0];
    }

    @Inject(method = "handleButtonAction", at = @At("HEAD"))
    private static void cursedfatebraintransplant$snapshotBeforeCommit(Player entity, int buttonID, int x, int y, int z,
                                                                       CallbackInfo ci) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }

        // Cleared before any early return so that a snapshot left by an earlier press cannot be
        // matched at TAIL for this one.
        cursedfatebraintransplant$snapshotOwner = null;
        // Runs for every server-side press, before the hotbar-button filter below.
        AddonAbilityCastTranslator.endTranslation(player);

        int hotbarIndex = hotbarButtonIndex(buttonID);
        if (hotbarIndex == 0) {
            return;
        }

        CursedfateModVariables.PlayerVariables pv = playerVariablesOf(player);
        if (pv == null || !isBrainTransplantHost(player)) {
            return;
        }

        // Taken before the original handler runs, so it holds the slot's state from before the
        // bind.
        cursedfatebraintransplant$snapshot = HotbarSnapshot.of(player, pv, physicalSlotFor(hotbarIndex, pv.PresetSwich));
        cursedfatebraintransplant$snapshotOwner = player.m_20148_();
    }

    @Inject(method = "handleButtonAction", at = @At("TAIL"))
    private static void cursedfatebraintransplant$tagBindSource(Player entity, int buttonID, int x, int y, int z,
                                                                CallbackInfo ci) {
        if (entity instanceof ServerPlayer player) {
            // Taken before the host check so that both static fields are emptied on every server
            // press, even when this method returns early.
            HotbarSnapshot before = cursedfatebraintransplant$takeSnapshot(player.m_20148_());
            CursedfateModVariables.PlayerVariables pv = playerVariablesOf(player);
            if (pv == null || !isBrainTransplantHost(player)) {
                return;
            }

            int menuSlot = menuSlotForSetAbilityToBindButton(buttonID);
            if (menuSlot != 0) {
                // A set-ability button only stages the source technique; the hotbar press that
                // follows reads it back as pendingTechnique.
                BrainTransplantPlayerState.setPendingBindTechnique(player,
                        resolveBindSourceTechnique(player, pv, menuSlot));
                return;
            }

            int hotbarIndex = hotbarButtonIndex(buttonID);
            // Without a matching HEAD snapshot, or when the snapshot says the bind does not apply,
            // the slot's source tag is left untouched.
            if (hotbarIndex == 0 || before == null || !before.bindApplies()) {
                return;
            }

            int physicalSlot = physicalSlotFor(hotbarIndex, pv.PresetSwich);
            double after = CopyHotbarBinding.readSlot(pv, physicalSlot);
            String pendingTechnique = BrainTransplantPlayerState.getPendingBindTechnique(player);
            // A false result stops here without touching the slot's source tag.
            if (!MaximumOutputScope.enforceHotbarExclusivity(player, pv, physicalSlot, after, before,
                    pendingTechnique)) {
                return;
            }
            // Values accepted by tagsSourceTechnique get the pending technique; any other value
            // clears the slot's tag so that it does not keep an old source.
            if (MaximumOutputScope.tagsSourceTechnique(after)) {
                BrainTransplantPlayerState.setHotbarSlotSourceTechnique(player, physicalSlot, pendingTechnique);
            } else {
                BrainTransplantPlayerState.clearHotbarSlotSourceTechnique(player, physicalSlot);
            }
            return;
        } else if (entity != null && entity.m_9236_().m_5776_()) {
            cursedfatebraintransplant$recordClientBindSource(entity, buttonID);
        }
    }

    /**
     * Uses the locked technique for the menu slot's lock slot when MenuAbilitySlotId1 is 9001.0
     * and the menu slot maps to a lock slot; otherwise it uses the unlocked technique. The result
     * then passes through normalizeSharedTechnique with the ability being bound.
     */
    @Unique
    private static String resolveBindSourceTechnique(ServerPlayer player, CursedfateModVariables.PlayerVariables pv,
                                                     int menuSlot) {
        boolean onPrimaryPage = pv.MenuAbilitySlotId1 == BrainTransplantAddon.ABILITY_ID;
        int lockSlotForThisMenuSlot = LockedAbilities.lockSlotForMenuSlot(menuSlot);
        boolean isPrimaryLockedDisplay = onPrimaryPage && lockSlotForThisMenuSlot != 0;
        String technique;
        if (isPrimaryLockedDisplay) {
            technique = BrainTransplantPlayerState.getLockedAbilityTechnique(
                    player, lockSlotForThisMenuSlot);
        } else {
            technique = BrainTransplantPlayerState.getUnlockedTechnique(player);
        }
        return LockedAbilities.normalizeSharedTechnique(technique, pv.AbilityToBind);
    }

    /**
     * Client mirror of resolveBindSourceTechnique that reads ClientBrainTransplantState and stores
     * the result with the ability being bound; it ignores buttons outside 16 to 21 and local
     * players who are not Brain Transplant users.
     */
    @Unique
    private static void cursedfatebraintransplant$recordClientBindSource(Player entity, int buttonID) {
        int menuSlot = menuSlotForSetAbilityToBindButton(buttonID);
        if (menuSlot == 0 || !ClientBrainTransplantState.isLocalBrainTransplant(entity)) {
            return;
        }
        CursedfateModVariables.PlayerVariables pv = playerVariablesOf(entity);

        if (pv == null) {
            return;
        }
        int lockSlot = LockedAbilities.lockSlotForMenuSlot(menuSlot);
        boolean primaryLockedDisplay = pv.MenuAbilitySlotId1 == BrainTransplantAddon.ABILITY_ID
                && lockSlot != 0;
        ClientBrainTransplantState.setClickedBindSource(pv.AbilityToBind,
                primaryLockedDisplay ? ClientBrainTransplantState.getLockedTechnique(lockSlot)
                        : ClientBrainTransplantState.getUnlockedTechnique());
    }

    /**
     * Reads and clears both static fields together, and returns the snapshot only when it was
     * taken for owner; a mismatched or absent owner yields null.
     */
    @Unique
    private static HotbarSnapshot cursedfatebraintransplant$takeSnapshot(UUID owner) {
        UUID snapshotOwner = cursedfatebraintransplant$snapshotOwner;
        HotbarSnapshot snapshot = cursedfatebraintransplant$snapshot;
        cursedfatebraintransplant$snapshotOwner = null;
        cursedfatebraintransplant$snapshot = null;
        return owner.equals(snapshotOwner) ? snapshot : null;
    }

    /**
     * Checks the real technique rather than any disguise; the literal-first equals gives false on
     * null.
     */
    @Unique
    private static boolean isBrainTransplantHost(ServerPlayer player) {
        return BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player));
    }

    /**
     * Returns null when the player lacks the capability, and every caller checks for that.
     */
    @Unique
    private static CursedfateModVariables.PlayerVariables playerVariablesOf(Player player) {
        return player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }
}
