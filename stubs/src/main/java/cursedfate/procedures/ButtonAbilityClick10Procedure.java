// Stand-in for the base mod's ButtonAbilityClick10: binds the staged menu ability to hotbar key 10.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class ButtonAbilityClick10Procedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		BaseSlots.bind(entity, 10);
	}
}
