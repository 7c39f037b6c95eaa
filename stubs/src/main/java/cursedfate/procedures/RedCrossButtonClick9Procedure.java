// Stand-in for the base mod's RedCrossButtonClick9: clears hotbar key 9.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class RedCrossButtonClick9Procedure {
	public static void execute(Entity entity) {
		BaseSlots.clear(entity, 9);
	}
}
