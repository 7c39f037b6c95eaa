// Stand-in for Minecraft's SkinManager: registers a profile's skin/cape textures from its signed "textures" property.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;

import net.minecraft.resources.ResourceLocation;

public class SkinManager {
    @FunctionalInterface
    public interface SkinTextureCallback {
        void m_118856_(MinecraftProfileTexture.Type type, ResourceLocation location, MinecraftProfileTexture texture);
    }

    /**
     * The game asks the session service for the profile's textures. This game runs offline (no session
     * service), so a profile never has any and the callback is not called, as for an offline server.
     */
    public void m_118817_(GameProfile profile, SkinTextureCallback callback, boolean requireSecure) {
    }
}
