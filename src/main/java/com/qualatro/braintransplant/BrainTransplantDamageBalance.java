/*
 * Applies two penalties to players whose real technique is Brain Transplant and who have an
 * unlocked technique. onLivingHurt scales damage from such a player unless InMechamaruForm is set.
 * onPlayerTick compares each player's cursed energy with the previous tick's reading in
 * lastSeenEnergy and drains an extra share of any real decrease. Map entries are removed when a
 * player stops being penalized, lacks player variables, or logs out.
 */
package com.qualatro.braintransplant;

import cursedfate.network.CursedfateModVariables;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Two penalties for a Brain Transplant player with an unlocked technique:
 *  - 20% less outgoing damage, waived in Mechamaru form
 *  - 60% extra cursed energy drained on top of every real energy spend
 */
@Mod.EventBusSubscriber(modid = BrainTransplantAddon.MOD_ID)
public final class BrainTransplantDamageBalance {
    /**
     * Example: a 10-damage hit becomes 8.
     */
    private static final float DAMAGE_MULTIPLIER = 0.8f;
    private static final double EXTRA_ENERGY_DRAIN_FRACTION = 0.60;

    /**
     * Keeps the Player object with its reading so a new object under the same UUID can be told
     * apart from the one seen last tick.
     */
    private record EnergyReading(Player reader, double energy) {}
    private static final Map<UUID, EnergyReading> lastSeenEnergy = new HashMap<>();

    private BrainTransplantDamageBalance() {}

    /** Whether the penalties apply to this player at all. */
    private static boolean isPenalized(Player player) {
        return BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player))
                && BrainTransplantPlayerState.hasUnlockedTechnique(player);
    }

    /** Whether a hit from this player should be trimmed. */
    private static boolean isDamagePenalized(Player player) {
        if (!isPenalized(player)) return false;
        var pv = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        // A player with no player variables is trimmed too; only InMechamaruForm waives the damage
        // cut.
        return pv == null || !pv.InMechamaruForm;
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Only hits whose m_7639_ is a Player are considered; other sources pass unchanged.
        if (!(event.getSource().m_7639_() instanceof Player player) || !isDamagePenalized(player)) {
            return;
        }
        event.setAmount(event.getAmount() * DAMAGE_MULTIPLIER);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, in the END phase, and only where the level's m_5776_ check is false.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) {
            return;
        }
        Player player = event.player;
        var pv = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv == null || !isPenalized(player)) {
            lastSeenEnergy.remove(player.m_20148_());
            return;
        }
        // The new reading is stored before any checks, so even a skipped tick becomes the baseline
        // for the next one.
        EnergyReading previous = lastSeenEnergy.put(player.m_20148_(), new EnergyReading(player, pv.CursedEnegry));
        // Only drain after this same player object was seen at least once, so a fresh login or
        // respawn is not charged.
        if (previous == null || previous.reader() != player) {
            return;
        }
        // Count only real spends: energy above the current max was lost to the cap, not spent.
        double previousEnergy = previous.energy();
        // Example: previous 100, max now 80, current 70 gives drop 30 and lostToMaxCap 20, so
        // spent is 10, extra is 6 and new energy is 64.
        double drop = previousEnergy - pv.CursedEnegry;
        double lostToMaxCap = Math.max(0.0, previousEnergy - pv.CursedEnegryMax);
        double spent = drop - lostToMaxCap;
        if (spent <= 0.0) {
            return;
        }
        double extra = spent * EXTRA_ENERGY_DRAIN_FRACTION;
        // Clamped so the extra drain never takes energy below 0.
        double newEnergy = Math.max(0.0, pv.CursedEnegry - extra);
        pv.CursedEnegry = newEnergy;
        // Stores the value after draining so the extra drain is not counted as a spend on the next
        // tick.
        lastSeenEnergy.put(player.m_20148_(), new EnergyReading(player, newEnergy));
        pv.syncPlayerVariables(player);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        lastSeenEnergy.remove(event.getEntity().m_20148_());
    }
}
