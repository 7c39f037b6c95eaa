// Stand-in for the base mod's ReturnMaxiumOutput11: whether hotbar key 11 shows Maximum Output lit.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class ReturnMaxiumOutput11Procedure {
	public static boolean execute(Entity entity) {
		return BaseSlots.maximumOutputLit(entity, 11);
	}
}
