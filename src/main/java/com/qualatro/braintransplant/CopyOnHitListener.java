/*
 * Turns a server-side hit on a player or boss corpse into a copy for Brain Transplant users, and
 * shows a reason when a copy is refused. onLivingDamage resolves the target's technique through
 * CopyTechniqueCatalog and hands it to attemptCopy, which checks ownership, an empty slot 6 and a
 * hotbar identity slot before locking the first ability through LockedAbilities.lockCopySlot.
 * Three per-UUID collections connect pressing copy with nothing stored to the next refused copy:
 * the press arms the player, a refusal consumes the arm and stamps the message, and a later press
 * re-shows the message while it is within BLOCKED_HOLD_TICKS. Logout drops all three entries.
 */
package com.qualatro.braintransplant;

import cursedfate.network.CursedfateModVariables;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = BrainTransplantAddon.MOD_ID)
public final class CopyOnHitListener {
    private static final String WEIGHT_BLOCKED_MESSAGE = "Your brain would not handle this technique.";
    private static final String AURA_MONSTER_BLOCKED_MESSAGE = "You are not chosen by the Witch of Envy.";
    private static final Map<UUID, String> BLOCKED_MESSAGE = new HashMap<>();
    private static final Map<UUID, Long> BLOCKED_SHOWN_AT = new HashMap<>();
    private static final Set<UUID> ARMED_FOR_BLOCK_MESSAGE = new HashSet<>();

    private CopyOnHitListener() {}

    public static boolean onCopyPressedWithNothingStored(ServerPlayer player) {
        UUID id = player.m_20148_();
        // Arming happens on every press, so the next refused copy shows its reason even when no
        // earlier message is still live.
        ARMED_FOR_BLOCK_MESSAGE.add(id);
        Long shownAt = BLOCKED_SHOWN_AT.get(id);
        // The message stays live for BLOCKED_HOLD_TICKS after its stamp: stamped at 1000, a press
        // at 1079 re-shows it and a press at 1080 does not.
        boolean blockedMessageStillShowing = shownAt != null
                && player.m_9236_().m_46467_() - shownAt < BLOCKED_HOLD_TICKS;
        if (!blockedMessageStillShowing) {
            return false;
        }
        showBlockedMessage(player, BLOCKED_MESSAGE.get(id));
        return true;
    }

    private static void showBlockedMessage(ServerPlayer player, String message) {
        BLOCKED_MESSAGE.put(player.m_20148_(), message);
        // Re-showing restamps the time, so each press inside the window extends the window again.
        BLOCKED_SHOWN_AT.put(player.m_20148_(), player.m_9236_().m_46467_());
        player.m_5661_(Component.m_237113_(message), true);
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }
        // Only damage whose m_7639_ entity is a ServerPlayer can start a copy.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)) {
            return;
        }
        Entity target = event.getEntity();
        String technique = CopyTechniqueCatalog.techniqueOf(target);
        if (technique == null) {
            return;
        }
        attemptCopy(attacker, technique);
    }

    public static void attemptCopy(ServerPlayer attacker, String technique) {
        if (!BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(attacker))) {
            return;
        }
        // A copy is taken only while locked slot 6 is empty, so a hit never overwrites an existing
        // copy.
        if (BrainTransplantPlayerState.getLockedAbility(attacker, BrainTransplantPlayerState.COPY_LOCK_SLOT) != 0) {
            return;
        }
        if (!CopyHotbarBinding.ownsCopy(attacker)) {
            return;
        }

        // A copy needs a hotbar slot holding the copy identity.
        CursedfateModVariables.PlayerVariables pv = attacker.getCapability(
                CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv == null || CopyHotbarBinding.findRealSlotHoldingCopyIdentity(pv) == 0) {
            return;
        }

        // Consumed only by hits that pass the checks above, whether the hit then copies, is
        // refused, or finds no catalog entry.
        boolean armedForMessage = ARMED_FOR_BLOCK_MESSAGE.remove(attacker.m_20148_());

        // AuraMonster is refused here with its own message, before the catalog lookup that would
        // return null for it without any message.
        if ("AuraMonster".equals(technique)) {
            if (armedForMessage) {
                showBlockedMessage(attacker, AURA_MONSTER_BLOCKED_MESSAGE);
            }
            return;
        }

        // Copies always take the target's first ability.
        CopyTechniqueCatalog.Entry firstAbility = CopyTechniqueCatalog.firstAbilityOf(technique);
        if (firstAbility == null) {
            return;
        }

        // A weight above 3 refuses the copy; a weight of exactly 3 still copies.
        if (BrainTransplantPlayerState.currentTechniqueWeight(attacker) > BrainTransplantPlayerState.MAX_WEIGHT_TO_COPY) {
            if (armedForMessage) {
                showBlockedMessage(attacker, WEIGHT_BLOCKED_MESSAGE);
            }
            return;
        }

        LockedAbilities.lockCopySlot(attacker, technique, firstAbility.abilityId(), firstAbility.description());
        attacker.m_5661_(Component.m_237113_("Copied " + firstAbility.description()), true);
    }

    /**
     * Length of the hold window, counted in differences of m_46467_.
     */
    private static final long BLOCKED_HOLD_TICKS = 80;

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        ARMED_FOR_BLOCK_MESSAGE.remove(event.getEntity().m_20148_());
        BLOCKED_SHOWN_AT.remove(event.getEntity().m_20148_());
        BLOCKED_MESSAGE.remove(event.getEntity().m_20148_());
        // CopyCastHandler's per-player state is dropped at the same logout.
        CopyCastHandler.forget(event.getEntity().m_20148_());
    }
}
