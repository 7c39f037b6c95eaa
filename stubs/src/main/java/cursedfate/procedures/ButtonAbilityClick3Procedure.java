// Stand-in for the base mod's ButtonAbilityClick3: binds the staged menu ability to hotbar key 3.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class ButtonAbilityClick3Procedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		BaseSlots.bind(entity, 3);
	}
}
