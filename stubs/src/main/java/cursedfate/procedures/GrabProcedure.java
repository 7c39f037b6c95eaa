// Stand-in for the base mod's Grab cast: seizes the nearest living entity in front (toggling the slot on); a miss costs a short cooldown.
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables.PlayerVariables;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public class GrabProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		PlayerVariables pv = BaseSlots.pv(entity);
		if (pv == null)
			return;
		LivingEntity target = BaseCasts.nearestInFront(entity, 3);
		if (target == null) {
			BaseCasts.tell(entity, "Grab missed");
			AbilityCooldownSetProcedure.execute(world, entity, 2);
			return;
		}
		entity.getPersistentData().m_128359_("GrabTarget", target.m_20149_());
		BaseCasts.push(entity, target, -0.5, 0.1);
		BaseCasts.toggle(entity, pv, BaseCasts.held(pv), true);
		BaseCasts.tell(entity, "Grabbed " + target.m_7755_().getString());
	}
}
