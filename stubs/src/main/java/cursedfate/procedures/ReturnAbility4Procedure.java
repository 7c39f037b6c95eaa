// Stand-in for the base mod's ReturnAbility4: the ability id shown on hotbar key 4.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class ReturnAbility4Procedure {
	public static double execute(Entity entity) {
		return BaseSlots.ability(entity, 4);
	}
}
