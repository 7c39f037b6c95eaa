// Stand-in for the base mod's ReturnAbility6: the ability id shown on hotbar key 6.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class ReturnAbility6Procedure {
	public static double execute(Entity entity) {
		return BaseSlots.ability(entity, 6);
	}
}
