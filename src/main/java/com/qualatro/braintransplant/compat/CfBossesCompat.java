/*
 * Reads a CursedBossEntity's technique name through a reflected, access-enabled techniqueName
 * method that is looked up once when the class loads. afterCorpseSpawn passes 1.0F to m_21153_ on
 * boss corpses and does nothing to other entities.
 */
package com.qualatro.braintransplant.compat;

import cfbosses.entity.CursedBossEntity;

import java.lang.reflect.Method;

import net.minecraft.world.entity.Entity;

/**
 * Optional CFBosses integration. The boss's {@code techniqueName()} method is not public, so this
 * hook reads it reflectively.
 */
public final class CfBossesCompat {
    /**
     * Resolved once during static initialization; it stays null if the method cannot be found, and
     * techniqueOf then always returns null.
     */
    private static final Method TECHNIQUE_NAME_METHOD = findTechniqueName();

    private CfBossesCompat() {
    }

    public static String techniqueOf(Entity entity) {
        if (entity instanceof CursedBossEntity boss && TECHNIQUE_NAME_METHOD != null) {
            try {
                Object value = TECHNIQUE_NAME_METHOD.invoke(boss);
                // Non-string and empty results both become null, so callers only ever get a real
                // name or null; invocation failures are swallowed and also give null.
                return value instanceof String name && !name.isEmpty() ? name : null;
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return null;
    }

    public static void afterCorpseSpawn(Entity corpse) {
        if (corpse instanceof CursedBossEntity boss) {
            boss.m_21153_(1.0F);
        }
    }

    private static Method findTechniqueName() {
        try {
            Method method = CursedBossEntity.class.getDeclaredMethod("techniqueName");
            method.setAccessible(true);
            return method;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }
}
