// Stand-in for Minecraft's DefaultPlayerSkin: the Steve/Alex skin and arm model a player UUID gets without a custom skin.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public final class DefaultPlayerSkin {
    private static final ResourceLocation STEVE = new ResourceLocation("minecraft", "textures/entity/steve.png");
    private static final ResourceLocation ALEX = new ResourceLocation("minecraft", "textures/entity/alex.png");

    private DefaultPlayerSkin() {}

    private static boolean slim(UUID uuid) {
        return (uuid.hashCode() & 1) == 1;
    }

    public static ResourceLocation m_118627_(UUID uuid) {
        return slim(uuid) ? ALEX : STEVE;
    }

    public static String m_118629_(UUID uuid) {
        return slim(uuid) ? "slim" : "default";
    }
}
