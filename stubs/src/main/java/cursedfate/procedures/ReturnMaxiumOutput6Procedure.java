// Stand-in for the base mod's ReturnMaxiumOutput6: whether hotbar key 6 shows Maximum Output lit.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class ReturnMaxiumOutput6Procedure {
	public static boolean execute(Entity entity) {
		return BaseSlots.maximumOutputLit(entity, 6);
	}
}
