// Stand-in for a boss of the bosses addon (shibuya_toji).
package justenoughbosses.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class ShibuyaTojiEntity extends JebBossEntity {
    public ShibuyaTojiEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level, "shibuya_toji", 10F);
    }
}
