// Stand-in for the base mod's SetAbilityToBind5: stages menu slot 5's ability for binding.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class SetAbilityToBind5Procedure {
	public static void execute(Entity entity) {
		BaseSlots.stage(entity, 5);
	}
}
