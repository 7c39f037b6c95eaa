// Stand-in for the base mod's ReturnAbility11: the ability id shown on hotbar key 11.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class ReturnAbility11Procedure {
	public static double execute(Entity entity) {
		return BaseSlots.ability(entity, 11);
	}
}
