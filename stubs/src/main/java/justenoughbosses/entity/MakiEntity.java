// Stand-in for a boss of the bosses addon (maki).
package justenoughbosses.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class MakiEntity extends JebBossEntity {
    public MakiEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level, "maki", 6F);
    }
}
