/*
 * Wraps TechniqueDisguiseStack behind one lock so pushes, pops and base-technique reads never
 * interleave. A push is accepted only for a player with player variables whose real technique is
 * Brain Transplant or who is already disguised, so disguises can stack. Each accepted push, on the
 * side where the level's m_5776_ check is false, marks the player in AddonAbilityCastTranslator.
 * Each restore variant clears that mark when it pops. The InScope variants hand the matching
 * restore to ProcedureScope, and realTechnique reads the stack base before the player variables.
 */
package com.qualatro.braintransplant;

import com.qualatro.addonpatcher.AddonAbilityCastTranslator;
import com.qualatro.addonpatcher.TechniqueDisguiseStack;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class BrainTransplantDisguise {
    /**
     * lock() exposes this same object so callers can hold it across several stack calls.
     */
    private static final Object LOCK = new Object();

    private BrainTransplantDisguise() {}

    /** The lock guarding all disguise stack changes. */
    public static Object lock() {
        return LOCK;
    }

    /** Shows {@code entity} as whatever technique it has unlocked, until restore(). No-op if nothing
     *  is unlocked. */
    public static void apply(Entity entity) {
        String technique = unlockedTechniqueOf(entity);
        if (technique.isEmpty()) return;
        applyAs(entity, technique);
    }

    /**
     * Shows {@code entity} as {@code technique}, until restore(). No-op unless the entity is a player
     * whose real technique is Brain Transplant or who is already disguised.
     */
    public static void applyAs(Entity entity, String technique) {
        push(entity, technique, false);
    }

    /** Like {@link #applyAs}, but pushes a persistent disguise entry. */
    public static void applyAsPersistent(Entity entity, String technique) {
        push(entity, technique, true);
    }

    /** Procedure-scoped apply(): restores when the open procedure scope closes. */
    public static void applyInScope(Entity entity) {
        String technique = unlockedTechniqueOf(entity);
        if (technique.isEmpty()) return;
        // A null key is passed on to ProcedureScope.defer unchanged.
        applyAsInScope(null, entity, technique);
    }

    public static void applyAsInScope(Entity entity, String technique) {
        applyAsInScope(null, entity, technique);
    }

    /**
     * Pushes a disguise while a procedure scope is open and defers its restore to that scope under
     * {@code entryKey}. No-op when no scope is open.
     */
    public static void applyAsInScope(String entryKey, Entity entity, String technique) {
        // Without an open scope nothing is pushed, so no disguise is left without a deferred
        // restore.
        if (!ProcedureScope.isOpen()) return;
        // The restore is deferred only when the push succeeded, so a refused push never pops
        // another caller's entry.
        if (push(entity, technique, false)) {
            ProcedureScope.defer(entryKey, () -> restore(entity));
        }
    }

    private static String unlockedTechniqueOf(Entity entity) {
        if (!(entity instanceof Player player)) return "";
        // The technique comes from three places: server state for a ServerPlayer, local client
        // state when m_7578_ is true, and the synced host map for anyone else.
        if (entity instanceof ServerPlayer) {
            return BrainTransplantPlayerState.getUnlockedTechnique(player);
        }
        if (player.m_7578_()) {
            return ClientBrainTransplantState.getUnlockedTechnique();
        }
        // Another player seen on a client: read the host technique synced for that player.
        return ClientBrainTransplantState.getHostOf(player.m_20148_());
    }

    /** Pushes a disguise stack entry. Returns false when none was added (not a player, no player
     *  variables, or neither Brain Transplant nor already disguised). */
    private static boolean push(Entity entity, String technique, boolean persistent) {
        if (!(entity instanceof Player)) return false;
        synchronized (LOCK) {
            CursedfateModVariables.PlayerVariables pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
            // Checking isDisguisedLocked lets a player who already wears a disguise receive
            // another entry on top.
            if (pv == null || (!BrainTransplantAddon.TECHNIQUE_NAME.equals(realTechnique(entity)) && !isDisguisedLocked(entity))) {
                return false;
            }
            if (persistent) {
                TechniqueDisguiseStack.pushPersistent(entity, technique);
            } else {
                TechniqueDisguiseStack.push(entity, technique);
            }
            markExternal(entity);
            return true;
        }
    }

    public static boolean isDisguised(Entity entity) {
        synchronized (LOCK) {
            return isDisguisedLocked(entity);
        }
    }

    /** The entity's actual technique. While a disguise is pushed, the real technique is resolved from
     *  the stack root rather than the player variables. */
    public static String realTechnique(Entity entity) {
        // The lock covers only the stack read; with no base entry, the technique comes from player
        // variables, and "" when those are absent.
        synchronized (LOCK) {
            String base = TechniqueDisguiseStack.baseTechnique(entity);
            if (base != null) return base;
        }
        CursedfateModVariables.PlayerVariables pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        return pv == null ? "" : pv.Technique;
    }

    /** Tells the cast translator, on the server only, that this entity wears an external disguise. */
    private static void markExternal(Entity entity) {
        if (!entity.m_9236_().m_5776_()) {
            AddonAbilityCastTranslator.markExternalDisguise(entity.m_20148_());
        }
    }

    private static void clearExternal(Entity entity) {
        if (!entity.m_9236_().m_5776_()) {
            AddonAbilityCastTranslator.clearExternalDisguise(entity.m_20148_());
        }
    }

    private static boolean isDisguisedLocked(Entity entity) {
        return TechniqueDisguiseStack.isActive(entity);
    }

    /** Pops the top disguise entry, if any, and clears the external mark when the pop reports it. */
    public static void restore(Entity entity) {
        synchronized (LOCK) {
            if (!TechniqueDisguiseStack.isActive(entity)) return;
            // The external mark is cleared only when popTop reports true.
            if (TechniqueDisguiseStack.popTop(entity)) {
                clearExternal(entity);
            }
        }
    }

    /** Force-pops the top disguise entry, if any, and clears the external mark. */
    public static void restoreForce(Entity entity) {
        synchronized (LOCK) {
            if (!TechniqueDisguiseStack.isActive(entity)) return;
            // Unlike restore, the mark is cleared whatever the forced pop did.
            TechniqueDisguiseStack.popTopForce(entity);
            clearExternal(entity);
        }
    }

    /**
     * There is no isActive check here; popAs's result alone decides whether the mark is cleared.
     */
    public static void restoreAs(Entity entity, String technique) {
        synchronized (LOCK) {
            if (TechniqueDisguiseStack.popAs(entity, technique)) {
                clearExternal(entity);
            }
        }
    }
}
