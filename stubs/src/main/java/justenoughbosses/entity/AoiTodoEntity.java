// Stand-in for a boss of the bosses addon (aoi_todo).
package justenoughbosses.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class AoiTodoEntity extends JebBossEntity {
    public AoiTodoEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level, "aoi_todo", 8F);
    }
}
