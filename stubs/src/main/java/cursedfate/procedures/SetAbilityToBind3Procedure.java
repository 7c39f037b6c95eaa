// Stand-in for the base mod's SetAbilityToBind3: stages menu slot 3's ability for binding.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class SetAbilityToBind3Procedure {
	public static void execute(Entity entity) {
		BaseSlots.stage(entity, 3);
	}
}
