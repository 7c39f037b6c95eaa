// Stand-in base of the projection addon's bosses: the stand-in game's GeckoLib boss mob (standin.GeoBossMob).
package com.bless.naoyaaddon.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

import standin.GeoBossMob;

public abstract class ProjectionBossEntity extends GeoBossMob {
    protected ProjectionBossEntity(EntityType<? extends Mob> type, Level level, String kind, float attackDamage) {
        super(type, level, kind, attackDamage);
    }
}
