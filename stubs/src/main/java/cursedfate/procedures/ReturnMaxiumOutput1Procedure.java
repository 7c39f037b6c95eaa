// Stand-in for the base mod's ReturnMaxiumOutput1: whether hotbar key 1 shows Maximum Output lit.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class ReturnMaxiumOutput1Procedure {
	public static boolean execute(Entity entity) {
		return BaseSlots.maximumOutputLit(entity, 1);
	}
}
