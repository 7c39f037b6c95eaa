// Stand-in for Forge's IClientMobEffectExtensions: client rendering choices of a mob effect (e.g. shown in the HUD or not).
package net.minecraftforge.client.extensions.common;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

public interface IClientMobEffectExtensions {
    IClientMobEffectExtensions DEFAULT = new IClientMobEffectExtensions() {};

    /** The extensions the effect gave through MobEffect#initializeClient, or the defaults. */
    static IClientMobEffectExtensions of(MobEffectInstance instance) {
        MobEffect effect = instance.m_19544_();
        return effect.getEffectRendererInternal() instanceof IClientMobEffectExtensions ext ? ext : DEFAULT;
    }

    default boolean isVisibleInGui(MobEffectInstance instance) { return true; }
}
