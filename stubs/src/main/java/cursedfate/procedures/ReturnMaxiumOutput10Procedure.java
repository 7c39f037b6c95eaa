// Stand-in for the base mod's ReturnMaxiumOutput10: whether hotbar key 10 shows Maximum Output lit.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class ReturnMaxiumOutput10Procedure {
	public static boolean execute(Entity entity) {
		return BaseSlots.maximumOutputLit(entity, 10);
	}
}
