// Stand-in for the base mod's RedCrossButtonClick10: clears hotbar key 10.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class RedCrossButtonClick10Procedure {
	public static void execute(Entity entity) {
		BaseSlots.clear(entity, 10);
	}
}
