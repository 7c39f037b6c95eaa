// Stand-in for the base mod's ReturnAbility9: the ability id shown on hotbar key 9.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class ReturnAbility9Procedure {
	public static double execute(Entity entity) {
		return BaseSlots.ability(entity, 9);
	}
}
