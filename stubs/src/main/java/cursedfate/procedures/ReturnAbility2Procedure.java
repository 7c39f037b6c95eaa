// Stand-in for the base mod's ReturnAbility2: the ability id shown on hotbar key 2.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class ReturnAbility2Procedure {
	public static double execute(Entity entity) {
		return BaseSlots.ability(entity, 2);
	}
}
