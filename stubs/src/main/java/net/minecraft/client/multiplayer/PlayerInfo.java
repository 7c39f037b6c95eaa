// Stand-in for Minecraft's PlayerInfo: one tab-list entry (profile, game mode) with the player's skin, arm model and cape.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {
    private final GameProfile profile;
    private ResourceLocation skin;
    private ResourceLocation cape;
    private String model;
    boolean spectator;

    public PlayerInfo(GameProfile profile, boolean enforceSecureChat) {
        this.profile = profile;
    }

    public GameProfile m_105312_() {
        return profile;
    }

    /**
     * Skin, cape and model are never assigned here, so the defaults always come back; Minecraft
     * loads them from the profile's textures.
     */
    public ResourceLocation m_105337_() {
        return skin != null ? skin : DefaultPlayerSkin.m_118627_(profile.getId());
    }

    public String m_105336_() {
        return model != null ? model : DefaultPlayerSkin.m_118629_(profile.getId());
    }

    public ResourceLocation m_105338_() {
        return cape;
    }

    public boolean isSpectator() {
        return spectator;
    }
}
