// Stand-in for the base mod's ReturnMaxiumOutput9: whether hotbar key 9 shows Maximum Output lit.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class ReturnMaxiumOutput9Procedure {
	public static boolean execute(Entity entity) {
		return BaseSlots.maximumOutputLit(entity, 9);
	}
}
