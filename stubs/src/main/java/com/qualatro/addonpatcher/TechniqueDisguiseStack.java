// Replacement for the addonpatcher library's TechniqueDisguiseStack: per-entity stack of shown techniques over the real one.
package com.qualatro.addonpatcher;

import cursedfate.network.CursedfateModVariables;
import cursedfate.network.CursedfateModVariables.PlayerVariables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;

/**
 * While an entity has a stack, PlayerVariables.Technique shows the top entry and the real technique
 * is kept as the base; popping the last entry writes the base back.
 */
public final class TechniqueDisguiseStack {
    private record Layer(String technique, boolean persistent) {}

    private static final class Stack {
        String base;
        final List<Layer> layers = new ArrayList<>();
        Stack(String base) { this.base = base; }
    }

    private static final Map<Entity, Stack> STACKS = Collections.synchronizedMap(new WeakHashMap<>());

    private TechniqueDisguiseStack() {}

    static PlayerVariables vars(Entity entity) {
        return entity == null ? null
                : entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }

    public static void push(Entity entity, String technique) {
        add(entity, technique, false);
    }

    /** Like push, but popTop leaves the entry in place (popTopForce and popAs still remove it). */
    public static void pushPersistent(Entity entity, String technique) {
        add(entity, technique, true);
    }

    private static void add(Entity entity, String technique, boolean persistent) {
        PlayerVariables pv = vars(entity);
        if (pv == null || technique == null) return;
        synchronized (STACKS) {
            Stack stack = STACKS.computeIfAbsent(entity, e -> new Stack(pv.Technique));
            adoptExternalChange(stack, pv);
            stack.layers.add(new Layer(technique, persistent));
            pv.Technique = technique;
        }
    }

    /** The real technique under the disguises, or null without a stack. */
    public static String baseTechnique(Entity entity) {
        Stack stack = STACKS.get(entity);
        return stack == null ? null : stack.base;
    }

    public static boolean isActive(Entity entity) {
        return STACKS.containsKey(entity);
    }

    /** Removes the topmost non-persistent entry; false when there is none. */
    public static boolean popTop(Entity entity) {
        return remove(entity, null, false);
    }

    /** Removes the top entry whatever it is; false without a stack. */
    public static boolean popTopForce(Entity entity) {
        return remove(entity, null, true);
    }

    /** Removes the topmost entry showing {@code technique}; false when there is none. */
    public static boolean popAs(Entity entity, String technique) {
        return technique != null && remove(entity, technique, true);
    }

    /** Drops the whole stack and writes the real technique back. */
    public static void clear(Entity entity) {
        synchronized (STACKS) {
            Stack stack = STACKS.remove(entity);
            PlayerVariables pv = vars(entity);
            if (stack == null || pv == null) return;
            adoptExternalChange(stack, pv);
            pv.Technique = stack.base;
        }
    }

    private static boolean remove(Entity entity, String technique, boolean persistentToo) {
        synchronized (STACKS) {
            Stack stack = STACKS.get(entity);
            if (stack == null) return false;
            PlayerVariables pv = vars(entity);
            if (pv != null) adoptExternalChange(stack, pv);
            for (int i = stack.layers.size() - 1; i >= 0; i--) {
                Layer layer = stack.layers.get(i);
                if ((technique == null || technique.equals(layer.technique())) && (persistentToo || !layer.persistent())) {
                    stack.layers.remove(i);
                    if (stack.layers.isEmpty()) STACKS.remove(entity);
                    if (pv != null) pv.Technique = stack.layers.isEmpty() ? stack.base
                            : stack.layers.get(stack.layers.size() - 1).technique();
                    return true;
                }
            }
            return false;
        }
    }

    /** A technique written by someone else while disguised (e.g. SetTechnique) becomes the real one. */
    private static void adoptExternalChange(Stack stack, PlayerVariables pv) {
        if (stack.layers.isEmpty()) return;
        String shown = stack.layers.get(stack.layers.size() - 1).technique();
        if (pv.Technique != null && !pv.Technique.equals(shown)) {
            stack.base = pv.Technique;
            pv.Technique = shown;
        }
    }
}
