// Stand-in for the base mod's RedCrossButtonClick6: clears hotbar key 6.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class RedCrossButtonClick6Procedure {
	public static void execute(Entity entity) {
		BaseSlots.clear(entity, 6);
	}
}
