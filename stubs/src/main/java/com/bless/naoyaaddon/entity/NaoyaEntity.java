// Stand-in for the projection addon's boss mob (naoya).
package com.bless.naoyaaddon.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class NaoyaEntity extends ProjectionBossEntity {
    public NaoyaEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level, "naoya", 7F);
    }
}
