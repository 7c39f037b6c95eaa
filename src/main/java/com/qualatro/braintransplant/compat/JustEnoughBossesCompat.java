/*
 * Gives technique names, a lie-flat offset and appearance copying for three justenoughbosses
 * entity types. Each method checks instanceof on its argument and falls back to a neutral result:
 * false, 0.0F, null, or no change.
 */
package com.qualatro.braintransplant.compat;

import com.qualatro.braintransplant.BossCorpses;
import com.qualatro.braintransplant.HeavenlyRestrictionHost;

import justenoughbosses.entity.AoiTodoEntity;
import justenoughbosses.entity.MakiEntity;
import justenoughbosses.entity.ShibuyaTojiEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/**
 * Boss and lie-flat metadata contributed by the optional {@code justenoughbosses} add-on
 * (Aoi Todo, Shibuya Toji and Maki).
 */
public final class JustEnoughBossesCompat {
    public static final String AOI_TODO_TECHNIQUE_NAME = "WoggieBoggie";

    private JustEnoughBossesCompat() {
    }

    public static boolean isJustEnoughBossesEntity(Entity entity) {
        return entity instanceof AoiTodoEntity || entity instanceof ShibuyaTojiEntity
                || entity instanceof MakiEntity;
    }

    /** One of the add-on's bosses that BossCorpses keeps as a corpse. */
    public static boolean isTrackedBody(Entity entity) {
        return isJustEnoughBossesEntity(entity) && BossCorpses.isCorpse(entity);
    }

    /**
     * Extra lie-flat offset for Shibuya Toji and Maki.
     */
    public static float extraLieFlatOffset(Entity entity) {
        if (entity instanceof ShibuyaTojiEntity) {
            return 0.15625F;
        }
        if (entity instanceof MakiEntity) {
            return 0.020833334F;
        }
        // no extra offset for anything else
        return 0.0F;
    }

    /**
     * Technique names for the add-on's bosses, or {@code null} for any other entity.
     */
    public static String techniqueOf(Entity target) {
        if (target instanceof AoiTodoEntity) {
            return AOI_TODO_TECHNIQUE_NAME;
        }
        // Shibuya Toji and Maki share one technique name, so callers can't tell the two apart by
        // technique alone.
        if (target instanceof ShibuyaTojiEntity || target instanceof MakiEntity) {
            return HeavenlyRestrictionHost.TECHNIQUE;
        }
        return null;
    }

    public static void copyAppearance(Mob from, Mob to) {
        // Shibuya Toji: copy the texture
        if (from instanceof ShibuyaTojiEntity source && to instanceof ShibuyaTojiEntity target) {
            target.setTexture(source.getTexture());
        }
    }
}
