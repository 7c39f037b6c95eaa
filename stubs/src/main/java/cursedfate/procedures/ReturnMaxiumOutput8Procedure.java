// Stand-in for the base mod's ReturnMaxiumOutput8: whether hotbar key 8 shows Maximum Output lit.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class ReturnMaxiumOutput8Procedure {
	public static boolean execute(Entity entity) {
		return BaseSlots.maximumOutputLit(entity, 8);
	}
}
