/*
 * Lends the New Shadow Style identity to Brain Transplant users around single interaction events,
 * and mirrors it into Kusakabe's player variables on the client. Each of the three interaction
 * events is handled twice. A HIGHEST-priority listener applies the disguise before other listeners
 * run, and a LOWEST-priority listener that also receives cancelled events restores it, so the pair
 * brackets the event. nssRelevant decides eligibility differently per side. The tick handler
 * records in MIRRORED_OTHERS which other players it set to NSS, so it can clear them later.
 */
package com.qualatro.braintransplant.compat;

import com.qualatro.braintransplant.BrainTransplantDisguise;
import com.qualatro.braintransplant.ClientBrainTransplantState;
import com.weakerthanman.kusakabect.helpers.KusakabeWeaponHelper;
import com.weakerthanman.kusakabect.network.KusakabeModVariables;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;

/**
 * Kusakabe CT compatibility for a borrowed New Shadow Style (NSS).
 *
 * While a player that borrows NSS interacts with a sword in the main hand,
 * Brain Transplant is disguised as NSS for the duration of the event. On the
 * client, Kusakabe's player variables are mirrored so its own rendering sees
 * the NSS technique.
 */
public final class KusakabeCompat {

    /**
     * Evaluated once when the class loads; register only subscribes the listeners when this is
     * true, so none of them run without the mod.
     */
    private static final boolean KUSAKABE_LOADED = ModList.get().isLoaded(OptionalCompat.KUSAKABE);
    private static final String NEW_SHADOW_STYLE = "NewShadowStyle";
    /**
     * Holds the UUIDs of players, other than the one for whom m_7578_ is true, whose Kusakabe
     * variables were set to NSS. An entry is added while the player is relevant and removed once
     * when they stop, which triggers the single clearing call.
     */
    private static final Set<UUID> MIRRORED_OTHERS = ConcurrentHashMap.newKeySet();

    private KusakabeCompat() {}

    public static void register() {
        if (KUSAKABE_LOADED) MinecraftForge.EVENT_BUS.register(KusakabeCompat.class);
    }

    public static boolean nssRelevant(final Player player) {
        if (player instanceof ServerPlayer) {
            // Server side: use the player's borrowed techniques directly.
            return KusakabeDirectAbilityCompat.hasNewShadowStyle(player);
        }
        // Off the server, m_7578_ selects the per-player borrowed set in
        // ClientBrainTransplantState; any other player is looked up by UUID in its record of what
        // other players borrow.
        if (player.m_7578_())
            return ClientBrainTransplantState.borrowsTechnique(player, NEW_SHADOW_STYLE);
        return ClientBrainTransplantState.otherPlayerBorrows(player.m_20148_(), NEW_SHADOW_STYLE);
    }

    // ── sword-driven disguise around interaction events ──────────────

    private static void applyKatanaDisguise(final Player player) {
        // The disguise becomes NSS only when Kusakabe is active, the player borrows NSS and the
        // main hand holds a sword. If the sword check throws, call returns false and the plain
        // Brain Transplant disguise is applied instead.
        if (OptionalCompat.active(OptionalCompat.KUSAKABE) && nssRelevant(player)
                && OptionalCompat.call(OptionalCompat.KUSAKABE, () -> KusakabeWeaponHelper.hasMainHandSword(player), false))
            BrainTransplantDisguise.applyAs(player, NEW_SHADOW_STYLE);
        else
            BrainTransplantDisguise.apply(player);
    }

    /**
     * HIGHEST runs before other listeners of the event, so they see the disguised technique; the
     * LOWEST counterpart restores it afterwards.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickItemHighest(final PlayerInteractEvent.RightClickItem event) { applyKatanaDisguise(event.getEntity()); }

    /**
     * Must stay paired with the HIGHEST listener; without receiveCanceled, a right click cancelled
     * by another listener would skip this restore.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onRightClickItemLowest(final PlayerInteractEvent.RightClickItem event) { BrainTransplantDisguise.restore(event.getEntity()); }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttackEntityHighest(final AttackEntityEvent event) { applyKatanaDisguise(event.getEntity()); }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onAttackEntityLowest(final AttackEntityEvent event) { BrainTransplantDisguise.restore(event.getEntity()); }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLeftClickBlockHighest(final PlayerInteractEvent.LeftClickBlock event) { applyKatanaDisguise(event.getEntity()); }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onLeftClickBlockLowest(final PlayerInteractEvent.LeftClickBlock event) { BrainTransplantDisguise.restore(event.getEntity()); }

    // ── client-side technique mirror ──────────────────────────────────

    /**
     * On the client, keeps Kusakabe's {@code CursedfateTechnique} set to NSS for
     * players that borrow it, and clears it again for other players once they
     * stop borrowing it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerTickMirrorTechnique(final TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, and only when the player's level reports m_5776_.
        if (event.phase != TickEvent.Phase.END || !event.player.m_9236_().m_5776_()) return;
        Player player = event.player;
        if (nssRelevant(player)) {
            // Only players other than the m_7578_ one are recorded, so only they can reach the
            // clearing branch below.
            if (!player.m_7578_()) MIRRORED_OTHERS.add(player.m_20148_());
            OptionalCompat.run(OptionalCompat.KUSAKABE, () -> mirrorTechnique(player, true));
        } else if (MIRRORED_OTHERS.remove(player.m_20148_())) {
            OptionalCompat.run(OptionalCompat.KUSAKABE, () -> mirrorTechnique(player, false));
        }
    }

    private static void mirrorTechnique(final Player player, final boolean relevant) {
        // An absent capability makes this a no-op. The technique becomes NewShadowStyle with
        // TextureOveride on, or an empty string with it off.
        player.getCapability(KusakabeModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
            vars.TextureOveride = relevant;
            vars.CursedfateTechnique = relevant ? NEW_SHADOW_STYLE : "";
        });
    }

}
