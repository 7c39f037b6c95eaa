// Stand-in for the base mod's ReturnAbility5: the ability id shown on hotbar key 5.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class ReturnAbility5Procedure {
	public static double execute(Entity entity) {
		return BaseSlots.ability(entity, 5);
	}
}
