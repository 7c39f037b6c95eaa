/*
 * Adds a red "-40% CE Regen" line to the effect-screen tooltip, but only for the Information
 * Overload effect. The handler is static and receives events only after register() has added the
 * class to the Forge event bus, and its body runs through OptionalCompat under "attributeslib".
 */
package com.qualatro.braintransplant.compat;

import com.qualatro.braintransplant.ModEffects;

import dev.shadowsoffire.attributeslib.api.client.GatherEffectScreenTooltipsEvent;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Optional AttributesLib hook. Adds the CE regen penalty line to the Information Overload
 * effect tooltip.
 */
public final class AttributesLibCompat {
    private AttributesLibCompat() {
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.register(AttributesLibCompat.class);
    }

    @SubscribeEvent
    public static void onGatherEffectTooltip(GatherEffectScreenTooltipsEvent event) {
        OptionalCompat.run(OptionalCompat.ATTRIBUTES_LIB, () -> {
            // Compares by identity against the registered effect, so every other effect's tooltip
            // is left alone.
            if (event.getEffectInstance().m_19544_() != ModEffects.INFORMATION_OVERLOAD.get()) {
                return;
            }
            event.getTooltip().add(Component.m_237113_("-40% CE Regen").m_130940_(ChatFormatting.RED));
        });
    }
}
