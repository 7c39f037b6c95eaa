/*
 * Temporarily raises a BrainTransplant user's InnateMastery to their stored damage mastery and
 * later undoes it, keeping a stack of swap frames in the entity's persistent data. apply pushes a
 * frame holding the value before and after the swap. restore pops the newest frame and shifts
 * InnateMastery back by the same offset, so a change made while swapped survives. applyInScope
 * pairs an apply with a deferred restoreTo at the starting depth, death unwinds every frame, and
 * observe walks the frames backwards to recover the unswapped value before recording it.
 */
package com.qualatro.braintransplant;

import com.qualatro.addonpatcher.SyncHold;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = BrainTransplantAddon.MOD_ID)
public final class DamageMastery {
    private static final String STACK_KEY = "cursedfate_brain_transplant_damage_mastery_stack";
    private static final String PREVIOUS = "previous";
    private static final String SWAPPED = "swapped";

    private DamageMastery() {
    }

    /**
     * Passes the unswapped mastery rather than the live InnateMastery, so a value pushed up by
     * apply is never fed back into damage mastery.
     */
    public static void observe(Entity entity) {
        if (entity instanceof ServerPlayer player
                && BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player))) {
            CursedfateModVariables.PlayerVariables pv = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .orElse(null);
            if (pv != null)
                BrainTransplantPlayerState.raiseDamageMastery(player, realMastery(player, pv.InnateMastery));
        }
    }

    // Undoes every open swap frame, newest first, to get the mastery the player really has.
    private static double realMastery(Entity entity, double current) {
        ListTag stack = stack(entity);
        double real = current;
        for (int i = stack.size() - 1; i >= 0; i--) {
            CompoundTag frame = stack.m_128728_(i);
            // Each frame removes its own offset. Example: one frame with previous 3 and swapped 8,
            // and a live value of 9 after gaining 1 while swapped, gives 3 + (9 - 8) = 4.
            real = frame.m_128459_(PREVIOUS) + (real - frame.m_128459_(SWAPPED));
        }
        return real;
    }

    /**
     * Makes the same technique check that apply and observe make inline; applyInScope uses it to
     * skip players apply would not swap.
     */
    public static boolean appliesTo(Entity entity) {
        return entity instanceof ServerPlayer player
                && BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player));
    }

    public static void applyInScope(Entity entity) {
        if (appliesTo(entity) && ProcedureScope.isOpen()) {
            // Depth is read before apply, so the deferred restoreTo unwinds this frame and any
            // pushed after it, but never frames that were already open.
            int depthBefore = depth(entity);
            apply(entity);
            ProcedureScope.defer(() -> restoreTo(entity, depthBefore));
        }
    }

    // Swaps InnateMastery up to the stored damage mastery for BrainTransplant users and pushes a frame
    // so restore() can undo the swap while keeping any change made in between.
    public static void apply(Entity entity) {
        if (entity instanceof ServerPlayer player
                && BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player))) {
            CursedfateModVariables.PlayerVariables pv = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .orElse(null);
            if (pv == null)
                return;
            double previous = pv.InnateMastery;
            // Never lowers mastery. With stored damage mastery 5 and current 7 the swap value
            // stays 7, and the frame still records both values, so restore shifts by zero.
            double swapped = Math.max(BrainTransplantPlayerState.getDamageMastery(player), previous);
            CompoundTag frame = new CompoundTag();
            frame.m_128347_(PREVIOUS, previous);
            frame.m_128347_(SWAPPED, swapped);
            ListTag stack = stack(entity);
            stack.add(frame);
            // The list is written back because stack() returns a detached empty list when nothing
            // was stored yet.
            entity.getPersistentData().m_128365_(STACK_KEY, stack);
            // Each apply opens one SyncHold on the player, and restore closes and releases it once
            // per popped frame, so opens and closes stay paired.
            SyncHold.open(player);
            pv.InnateMastery = swapped;
        }
    }

    public static void restore(Entity entity) {
        if (entity instanceof ServerPlayer player) {
            ListTag stack = stack(entity);
            // With no frames restore does nothing, so an extra call never closes a SyncHold that
            // was not opened.
            if (stack.isEmpty())
                return;
            CompoundTag frame = stack.m_128728_(stack.size() - 1);
            stack.remove(stack.size() - 1);
            // The key is removed once the last frame is popped, so depth() reads 0 and no empty
            // list is saved.
            if (stack.isEmpty())
                entity.getPersistentData().m_128473_(STACK_KEY);
            else
                entity.getPersistentData().m_128365_(STACK_KEY, stack);
            double previous = frame.m_128459_(PREVIOUS);
            double swapped = frame.m_128459_(SWAPPED);
            player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(pv -> {
                // Example: previous 3, swapped 8, and a live 10 after a gain of 2 while swapped
                // gives back 3 + (10 - 8) = 5.
                pv.InnateMastery = previous + (pv.InnateMastery - swapped);
            });
            SyncHold.close(player);
            SyncHold.release(player);
        }
    }

    public static void settle(Entity entity) {
        // Unwinds every open frame, the same as the death handler.
        restoreTo(entity, 0);
    }

    public static int depth(Entity entity) {
        return stack(entity).size();
    }

    public static void restoreTo(Entity entity, int targetDepth) {
        // Depth is re-read after each pop. If a pop does not shrink the stack, for example because
        // the entity is not a ServerPlayer and restore does nothing, the loop stops instead of
        // spinning.
        for (int depth = depth(entity); depth > targetDepth; depth = depth(entity)) {
            restore(entity);
            if (depth(entity) >= depth)
                return;
        }
    }

    /**
     * Runs at highest priority so every frame is unwound before lower-priority death handlers read
     * the player's mastery.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player)
            restoreTo(player, 0);
    }

    private static ListTag stack(Entity entity) {
        // Returns an empty list when nothing is stored under the key, which is what depth(),
        // restore and realMastery rely on for the no-frames case.
        return entity.getPersistentData().m_128437_(STACK_KEY, 10);
    }
}
