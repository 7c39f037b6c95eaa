/*
 * Each of the three hooks fetches the disguise once through lookOf on this player. When there is
 * no disguise it returns early and the real getter runs; otherwise it cancels the getter by
 * setting a return value. All three share the player-list lookup in infoOf, which yields null when
 * there is no client packet listener and so sends them down the registry path.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.client.ClientDisguiseRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Client-side: a disguised player shows the skin, model and cape of the disguise's
 * UUID, taken from the player list when present and from the disguise registry otherwise.
 */
@Mixin(value = AbstractClientPlayer.class, remap = false)
public abstract class AbstractClientPlayerSkinMixin {
    /**
     * Setting the return value cancels the getter, so the real skin is never computed for a
     * disguised player.
     */
    @Inject(method = "m_108560_", at = @At("HEAD"), cancellable = true)
    private void cursedfatebraintransplant$disguiseSkin(CallbackInfoReturnable<ResourceLocation> cir) {
        ClientDisguiseRegistry.DisguiseInfo info = cursedfatebraintransplant$disguise();
        if (info == null)
            return;
        // A PlayerInfo present for the disguise uuid takes precedence over anything in the
        // registry.
        PlayerInfo pi = cursedfatebraintransplant$infoOf(info);
        if (pi != null) {
            cir.setReturnValue(pi.m_105337_());
            return;
        }
        // Not in the player list: use the registry's resolved skin, falling back to
        // the default skin for this UUID.
        ResourceLocation resolved = ClientDisguiseRegistry.resolvedSkin(info.uuid());
        cir.setReturnValue(resolved != null ? resolved : DefaultPlayerSkin.m_118627_(info.uuid()));
    }

    @Inject(method = "m_108564_", at = @At("HEAD"), cancellable = true)
    private void cursedfatebraintransplant$disguiseModel(CallbackInfoReturnable<String> cir) {
        ClientDisguiseRegistry.DisguiseInfo info = cursedfatebraintransplant$disguise();
        if (info == null)
            return;
        PlayerInfo pi = cursedfatebraintransplant$infoOf(info);
        if (pi != null) {
            cir.setReturnValue(pi.m_105336_());
            return;
        }
        // The model follows the same order as the skin: player list first, then the registry, then
        // the default for the uuid.
        String resolved = ClientDisguiseRegistry.resolvedModel(info.uuid());
        cir.setReturnValue(resolved != null ? resolved : DefaultPlayerSkin.m_118629_(info.uuid()));
    }

    @Inject(method = "m_108561_", at = @At("HEAD"), cancellable = true)
    private void cursedfatebraintransplant$disguiseCape(CallbackInfoReturnable<ResourceLocation> cir) {
        ClientDisguiseRegistry.DisguiseInfo info = cursedfatebraintransplant$disguise();
        if (info == null)
            return;
        PlayerInfo pi = cursedfatebraintransplant$infoOf(info);
        // Not in the player list: use the registry's resolved cape.
        cir.setReturnValue(pi != null ? pi.m_105338_() : ClientDisguiseRegistry.resolvedCape(info.uuid()));
    }

    @Unique
    private ClientDisguiseRegistry.DisguiseInfo cursedfatebraintransplant$disguise() {
        // The cast through Object lets the mixin class refer to itself as the target
        // AbstractClientPlayer.
        return ClientDisguiseRegistry.lookOf((AbstractClientPlayer) (Object) this);
    }

    @Unique
    private static PlayerInfo cursedfatebraintransplant$infoOf(ClientDisguiseRegistry.DisguiseInfo info) {
        // The list is queried on every call, so the source switches as soon as the disguise's uuid
        // joins or leaves the player list.
        ClientPacketListener listener = Minecraft.m_91087_().m_91403_();
        return listener == null ? null : listener.m_104949_(info.uuid());
    }
}
