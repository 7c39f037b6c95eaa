// Stand-in for the base mod's RedCrossButtonClick8: clears hotbar key 8.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class RedCrossButtonClick8Procedure {
	public static void execute(Entity entity) {
		BaseSlots.clear(entity, 8);
	}
}
