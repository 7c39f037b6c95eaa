// Stand-in for a boss mob of the optional bosses addon (plain mob).
package justenoughbosses.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class AoiTodoEntity extends Mob {
    public AoiTodoEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }
}
