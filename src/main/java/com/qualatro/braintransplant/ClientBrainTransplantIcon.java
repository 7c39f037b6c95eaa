/*
 * Patches a 14-pixel icon into the atlas texture registered under BASE_ABILITIES on the client.
 * Each client tick, onClientTick looks that texture up and calls apply only when the object
 * differs from lastSeen, so each texture object is patched once. apply writes into the pixels of
 * an existing DynamicTexture in place, or loads the source image, patches it and registers it as a
 * new DynamicTexture. iconPixels caches the decoded icon; onResourcesReloaded closes it and clears
 * lastSeen, so the next tick reloads the icon and patches again.
 */
package com.qualatro.braintransplant;

import com.qualatro.addonpatcher.AtlasDimensions;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.SimpleTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = BrainTransplantAddon.MOD_ID)
public class ClientBrainTransplantIcon {

    private static final ResourceLocation BASE_ABILITIES =
            new ResourceLocation("cursedfate", "textures/screens/abilities.png");
    private static final ResourceLocation ICON_SOURCE =
            new ResourceLocation(BrainTransplantAddon.MOD_ID, "textures/screens/possess.png");

    private static final int CELL_SIZE = 14;
    /**
     * Passed to AtlasDimensions.cellX and cellY to find the top-left pixel of the cell that gets
     * overwritten.
     */
    private static final int CELL_INDEX = 1169;

    private static NativeImage iconPixels;
    /**
     * Last texture object handled, compared by identity; it is also set when the atlas shape is
     * rejected, so a rejected texture is not retried every tick.
     */
    private static AbstractTexture lastSeen;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Clearing lastSeen while f_91073_ is null makes the first tick after it becomes non-null
        // patch again.
        if (mc.f_91073_ == null) { lastSeen = null; return; }

        AbstractTexture current = mc.m_91097_().m_118506_(BASE_ABILITIES);
        if (current == lastSeen) return;
        apply(mc, current);
    }

    @Mod.EventBusSubscriber(value = Dist.CLIENT, modid = BrainTransplantAddon.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class ReloadListener {
        private ReloadListener() {}

        @SubscribeEvent
        public static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
            event.registerReloadListener((ResourceManagerReloadListener) manager -> onResourcesReloaded());
        }
    }

    public static void onResourcesReloaded() {
        if (iconPixels != null) {
            iconPixels.close();
            iconPixels = null;
        }
        lastSeen = null;
    }

    private static void apply(Minecraft mc, AbstractTexture current) {
        NativeImage icon = iconPixels();
        // When the icon cannot be loaded, lastSeen stays unchanged, so loading is retried on every
        // tick.
        if (icon == null) return;

        NativeImage image;
        boolean needsRegister;

        // Reuse the pixels of an already dynamic texture; otherwise load the atlas and register a copy
        if (current instanceof DynamicTexture dynamicTexture && dynamicTexture.m_117991_() != null) {
            image = dynamicTexture.m_117991_();
            needsRegister = false;
        } else {
            image = loadImage(mc, resolveSourceLocation(current));
            if (image == null) return;
            needsRegister = true;
        }

        int baseX = AtlasDimensions.cellX(CELL_INDEX);
        int baseY = AtlasDimensions.cellY(CELL_INDEX);

        // A freshly loaded copy is owned here and closed on rejection; the pixels of an existing
        // DynamicTexture belong to that texture and stay open.
        if (!AtlasDimensions.isTwoRowAtlas(image.m_84982_(), image.m_85084_())) {
            if (needsRegister) image.close();
            lastSeen = current;
            return;
        }

        for (int x = 0; x < CELL_SIZE; x++) {
            for (int y = 0; y < CELL_SIZE; y++) {
                // Reads icon pixels 0 to 13 on each axis, so only the top-left 14x14 area of
                // ICON_SOURCE is used.
                image.m_84988_(baseX + x, baseY + y, icon.m_84985_(x, y));
            }
        }

        if (needsRegister) {
            DynamicTexture newTexture = new DynamicTexture(image);
            mc.m_91097_().m_118495_(BASE_ABILITIES, newTexture);
            current = newTexture;
        } else {
            ((DynamicTexture) current).m_117985_();
        }
        // If the next tick's lookup returns this same object, apply is skipped.
        lastSeen = current;
    }

    private static ResourceLocation resolveSourceLocation(AbstractTexture texture) {
        if (texture instanceof SimpleTexture) {
            try {
                Object location = field(SimpleTexture.class, "f_118129_", "location").get(texture);
                if (location instanceof ResourceLocation resourceLocation) return resourceLocation;
            } catch (ReflectiveOperationException ignored) {
            }
        }
        // Falls back to BASE_ABILITIES when the texture is not a SimpleTexture, neither field name
        // exists, or the field's value is not a ResourceLocation.
        return BASE_ABILITIES;
    }

    private static NativeImage loadImage(Minecraft mc, ResourceLocation location) {
        Optional<Resource> resource = mc.m_91098_().m_213713_(location);
        // Returns null for a missing resource or a read failure; otherwise the caller owns the
        // returned image.
        if (resource.isEmpty()) return null;
        try (InputStream stream = resource.get().m_215507_()) {
            return NativeImage.m_85058_(stream);
        } catch (IOException e) {
            return null;
        }
    }

    private static NativeImage iconPixels() {
        if (iconPixels == null) {
            iconPixels = loadImage(Minecraft.m_91087_(), ICON_SOURCE);
        }
        return iconPixels;
    }

    private static Field field(Class<?> type, String... names) throws NoSuchFieldException {
        NoSuchFieldException last = null;
        for (String name : names) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) { last = e; }
        }
        // Names are tried in order and the first declared field found is returned; with no names a
        // fresh exception naming the type is thrown.
        throw last == null ? new NoSuchFieldException(type.getName()) : last;
    }
}
