// Stand-in for a boss mob of the optional bosses addon (plain mob).
package justenoughbosses.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class MakiEntity extends Mob {
    public MakiEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }
}
