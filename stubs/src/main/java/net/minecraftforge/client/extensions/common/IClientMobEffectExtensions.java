// Stand-in for Forge's IClientMobEffectExtensions: client rendering choices of a mob effect (shown in HUD / inventory).
package net.minecraftforge.client.extensions.common;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

public interface IClientMobEffectExtensions {
    IClientMobEffectExtensions DEFAULT = new IClientMobEffectExtensions() {};

    /** The extensions the effect gives through MobEffect#initializeClient, asked once per effect. */
    static IClientMobEffectExtensions of(MobEffect effect) {
        return Cache.BY_EFFECT.computeIfAbsent(effect, e -> {
            IClientMobEffectExtensions[] found = { DEFAULT };
            e.initializeClient(ext -> found[0] = ext);
            return found[0];
        });
    }

    static IClientMobEffectExtensions of(MobEffectInstance instance) { return of(instance.m_19544_()); }

    default boolean isVisibleInInventory(MobEffectInstance instance) { return true; }

    default boolean isVisibleInGui(MobEffectInstance instance) { return true; }

    final class Cache {
        private static final Map<MobEffect, IClientMobEffectExtensions> BY_EFFECT = new WeakHashMap<>();
    }
}
