// Stand-in for the base mod's RedCrossButtonClick2: clears hotbar key 2.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class RedCrossButtonClick2Procedure {
	public static void execute(Entity entity) {
		BaseSlots.clear(entity, 2);
	}
}
