/*
 * Lets DamageMastery apply for the END phase of a tick only while AddonAbilityCastTranslator
 * reports a translation in progress for that player. The HIGH priority handler saves the current
 * depth and applies mastery. The LOWEST priority handler, dispatched later for the same event,
 * puts the saved depth back.
 */
package com.qualatro.braintransplant;

import com.qualatro.addonpatcher.AddonAbilityCastTranslator;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Applies Damage Mastery only while an addon ability cast is being translated, and restores the
 * previous depth at the end of the same tick.
 */
@Mod.EventBusSubscriber(modid = BrainTransplantAddon.MOD_ID)
public final class AddonCastMastery {
    /**
     * An entry lives only between the two END handlers of one tick; no entry means nothing to
     * restore.
     */
    private static final Map<UUID, Integer> DEPTH_BEFORE = new ConcurrentHashMap<>();

    private AddonCastMastery() {}

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPlayerTickApply(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        if (!AddonAbilityCastTranslator.isTranslating(player.m_20148_())) return;
        if (!DamageMastery.appliesTo(player)) return;

        // The depth is saved before apply so that restore returns exactly the prior value.
        DEPTH_BEFORE.put(player.m_20148_(), DamageMastery.depth(player));
        DamageMastery.apply(player);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerTickRestore(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        // remove makes sure each apply is restored at most once, even if later ticks do not
        // translate.
        Integer depth = DEPTH_BEFORE.remove(player.m_20148_());
        if (depth != null) DamageMastery.restoreTo(player, depth);
    }
}
