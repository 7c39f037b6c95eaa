// Stand-in base of the bosses addon's mobs: the stand-in game's GeckoLib boss mob (standin.GeoBossMob).
package justenoughbosses.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

import standin.GeoBossMob;

public abstract class JebBossEntity extends GeoBossMob {
    protected JebBossEntity(EntityType<? extends Mob> type, Level level, String kind, float attackDamage) {
        super(type, level, kind, attackDamage);
    }
}
