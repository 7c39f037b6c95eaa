// Stand-in for the base mod's RedCrossButtonClick1: clears hotbar key 1.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class RedCrossButtonClick1Procedure {
	public static void execute(Entity entity) {
		BaseSlots.clear(entity, 1);
	}
}
