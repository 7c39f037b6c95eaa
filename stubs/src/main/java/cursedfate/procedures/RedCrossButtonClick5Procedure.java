// Stand-in for the base mod's RedCrossButtonClick5: clears hotbar key 5.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class RedCrossButtonClick5Procedure {
	public static void execute(Entity entity) {
		BaseSlots.clear(entity, 5);
	}
}
