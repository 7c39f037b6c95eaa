// Stand-in for the base mod's ButtonAbilityClick8: binds the staged menu ability to hotbar key 8.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class ButtonAbilityClick8Procedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		BaseSlots.bind(entity, 8);
	}
}
