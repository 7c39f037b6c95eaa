// Stand-in for the projection addon's elder mob (naobito).
package com.bless.naoyaaddon.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class NaobitoEntity extends ProjectionBossEntity {
    public NaobitoEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level, "naobito", 9F);
    }
}
