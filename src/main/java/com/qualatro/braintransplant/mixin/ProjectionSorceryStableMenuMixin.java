/*
 * Swaps the local player's Technique to ClientStableTechnique's value while MainMenuScreen's
 * m_7856_, m_7286_ and m_280003_ run, and puts it back when they return. The saved original is
 * kept in one static field shared by all three methods and every screen instance. Only the first
 * swap records it; re-entries find the field set and leave Technique alone, and are counted so
 * that only the outermost return puts it back. priority 1500 sets
 * where these injectors fall relative to other mixins on the same methods.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.addonpatcher.ClientStableTechnique;

import cursedfate.client.gui.MainMenuScreen;
import cursedfate.network.CursedfateModVariables;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MainMenuScreen.class, remap = false, priority = 1500)
public class ProjectionSorceryStableMenuMixin {
    @Unique private static String cursedfatebraintransplant$heldTechnique = null;
    @Unique private static int cursedfatebraintransplant$nestedCalls = 0;

    @Inject(method = {"m_7856_", "m_7286_", "m_280003_"}, at = @At("HEAD"))
    private void cursedfatebraintransplant$scopeStableTechnique(CallbackInfo ci) {
        // A hooked method entered while a swap is held returns into the outer one, which still needs it.
        if (cursedfatebraintransplant$heldTechnique != null) cursedfatebraintransplant$nestedCalls++;
        CursedfateModVariables.PlayerVariables pv = cursedfatebraintransplant$localVariables();
        String s = ClientStableTechnique.get();
        // With no local variables, no stable value, or a value that already matches, nothing is
        // swapped. heldTechnique stays null, so the return hook does nothing.
        if (pv == null || s == null || s.equals(pv.Technique)) return;
        // A non-null heldTechnique means a swap is already active. Saving again here would store
        // the stable value as the original and lose the real one.
        if (cursedfatebraintransplant$heldTechnique != null) return;
        cursedfatebraintransplant$heldTechnique = pv.Technique;
        pv.Technique = s;
    }

    @Inject(method = {"m_7856_", "m_7286_", "m_280003_"}, at = @At("RETURN"))
    private void cursedfatebraintransplant$unscopeStableTechnique(CallbackInfo ci) {
        // Restores only when a swap was made. The field is cleared even if pv is gone by return
        // time, which drops the held value.
        if (cursedfatebraintransplant$heldTechnique == null) return;
        if (cursedfatebraintransplant$nestedCalls > 0) {
            cursedfatebraintransplant$nestedCalls--;
            return;
        }
        CursedfateModVariables.PlayerVariables pv = cursedfatebraintransplant$localVariables();
        if (pv != null) pv.Technique = cursedfatebraintransplant$heldTechnique;
        cursedfatebraintransplant$heldTechnique = null;
    }

    @Unique
    private static CursedfateModVariables.PlayerVariables cursedfatebraintransplant$localVariables() {
        Minecraft mc = Minecraft.m_91087_();
        // With no f_91074_ there are no variables to read, so callers receive null.
        if (mc.f_91074_ == null) return null;
        return mc.f_91074_.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }
}
