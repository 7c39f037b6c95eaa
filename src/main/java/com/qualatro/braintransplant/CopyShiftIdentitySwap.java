/*
 * Brackets a cast so that a player with m_6144_ set, using the held copy carrier slot, casts from
 * the copy identity instead of the copied ability. beforeCast writes 53 or 9002 into the carrier
 * slot and records the slot and copied id in PENDING; afterCast removes that record and writes the
 * copied id back. The two calls must therefore be made in pairs around the same cast. The map is
 * concurrent and keyed by UUID, holding one pending swap per player, and logout removes any
 * leftover entry.
 */
package com.qualatro.braintransplant;

import cursedfate.network.CursedfateModVariables;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * During a Shift-cast from the held copy carrier slot, the slot temporarily
 * shows the copy identity (53/9002) instead of the copied ability; the copied
 * ability id is written back once the cast is done.
 */
public final class CopyShiftIdentitySwap {

    private CopyShiftIdentitySwap() {}

    private static final class Pending {
        /**
         * Carrier slot that beforeCast overwrote.
         */
        private final int slot;
        /**
         * Copied id at swap time; afterCast compares it with the current one to detect a change
         * made mid-cast.
         */
        private final double copiedAbilityId;

        private Pending(int slot, double copiedAbilityId) {
            this.slot = slot;
            this.copiedAbilityId = copiedAbilityId;
        }
    }

    /** Per-player swaps waiting for {@link #afterCast}. */
    private static final Map<UUID, Pending> PENDING = new ConcurrentHashMap<>();

    public static void register() {
        // Registers the static logout handler below.
        MinecraftForge.EVENT_BUS.register(CopyShiftIdentitySwap.class);
    }

    /**
     * On a Shift-cast from the held carrier slot that holds the copied
     * ability, writes the copy identity into the slot and remembers the swap.
     */
    public static void beforeCast(Entity entity) {
        if (!(entity instanceof ServerPlayer player) || !player.m_6144_()) {
            return;
        }
        if (!BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player))) {
            return;
        }
        double copiedAbilityId = BrainTransplantPlayerState.getLockedAbility(player, BrainTransplantPlayerState.COPY_LOCK_SLOT);
        if (copiedAbilityId == 0) {
            return;
        }
        int carrierSlot = BrainTransplantPlayerState.getCopyCarrierSlot(player);
        if (carrierSlot < 1 || carrierSlot > CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS) {
            return;
        }
        CursedfateModVariables.PlayerVariables pv = player.getCapability(
                CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        // The held key must map to the carrier itself; holding any other key, or a non-zero
        // CopyNumHeld, leaves the slot unchanged.
        if (pv == null || heldPhysicalSlot(pv) != carrierSlot
                || CopyHotbarBinding.isCopyIdentity(CopyHotbarBinding.readSlot(pv, carrierSlot))) {
            return; // carrier isn't held (or already shows the copy identity) — nothing to swap.
        }
        // No sync follows this write, unlike the write-back in afterCast.
        CopyHotbarBinding.writeSlot(pv, carrierSlot, CopyHotbarBinding.copyIdentityFor(player));
        // A repeated beforeCast returns at the identity check above, so it cannot overwrite this
        // entry.
        PENDING.put(player.m_20148_(), new Pending(carrierSlot, copiedAbilityId));
    }

    /** Writes the copied ability back into the carrier slot after the cast.
     *  Skipped when the copied ability or the carrier slot changed mid-cast. */
    public static void afterCast(Entity entity) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        // Removing the entry first means the swap is forgotten on every exit below, even when
        // nothing is written back.
        Pending pending = PENDING.remove(player.m_20148_());
        if (pending == null) {
            return;
        }
        double currentCopiedAbilityId = BrainTransplantPlayerState.getLockedAbility(player, BrainTransplantPlayerState.COPY_LOCK_SLOT);
        // Example: a copy replaced from 26 to 72 during the cast leaves the identity showing in
        // the slot.
        if (currentCopiedAbilityId != pending.copiedAbilityId
                || BrainTransplantPlayerState.getCopyCarrierSlot(player) != pending.slot) {
            return; // copy or carrier changed mid-cast; leave the loadout untouched.
        }
        CursedfateModVariables.PlayerVariables pv = player.getCapability(
                CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv == null) {
            return;
        }
        // Writes back only while the slot still shows an identity, so anything the cast put there
        // is kept.
        if (CopyHotbarBinding.isCopyIdentity(CopyHotbarBinding.readSlot(pv, pending.slot))) {
            CopyHotbarBinding.writeSlot(pv, pending.slot, pending.copiedAbilityId);
            pv.syncPlayerVariables(player);
        }
    }

    /** The ability slot of the first held hotbar key for the active preset,
     *  or 0 when none is held or CopyNumHeld is set. */
    private static int heldPhysicalSlot(CursedfateModVariables.PlayerVariables pv) {
        if (pv.CopyNumHeld != 0.0) {
            return 0;
        }
        // Index i of holdability1..11 selects row i of HotbarPhysicalSlots.SLOTS, and PresetSwich
        // picks column 1 over column 0. Only the first held key counts, so with keys 2 and 5 both
        // held, key 2's slot is returned.
        boolean[] held = {
                pv.holdability1, pv.holdability2, pv.holdability3, pv.holdability4,
                pv.holdability5, pv.holdability6, pv.holdability7, pv.holdability8,
                pv.holdability9, pv.holdability10, pv.holdability11
        };
        for (int i = 0; i < held.length; i++) {
            if (held[i]) {
                int[] pair = HotbarPhysicalSlots.SLOTS[i];
                return pv.PresetSwich ? pair[1] : pair[0];
            }
        }
        return 0;
    }

    /** Drop per-player state on logout. */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        PENDING.remove(event.getEntity().m_20148_());
    }

}
