// Stand-in for the base mod's SetAbilityToBind6: stages menu slot 6's ability for binding.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class SetAbilityToBind6Procedure {
	public static void execute(Entity entity) {
		BaseSlots.stage(entity, 6);
	}
}
