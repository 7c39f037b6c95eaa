// Stand-in for the base mod's per-tick procedure 3: Dismantle/Cleave keep slashing for a few ticks; Simple Domain upkeep.
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables;
import cursedfate.network.CursedfateModVariables.PlayerVariables;
import cursedfate.init.CursedfateModMobEffects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public class AbilityTicks3Procedure {
	public static final String SLASH_TICKS = "cursedfate_slash_ticks";

	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null || world.m_5776_())
			return;
		PlayerVariables pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (pv == null)
			return;
		CompoundTag data = entity.getPersistentData();
		double left = data.m_128459_(SLASH_TICKS);
		if (left > 0) {
			data.m_128347_(SLASH_TICKS, left - 1);
			// A vessel without Sukuna's fingers cannot keep the slashes going.
			if ("Vessel".equals(pv.Technique) && pv.FingersEaten < 1)
				data.m_128473_(SLASH_TICKS);
			else if ((int) left % 5 == 0) {
				LivingEntity target = BaseCasts.nearestInFront(entity, 8);
				if (target != null)
					CursedfateAbilities.hit(entity, target, 2);
			}
		}
		// Simple Domain holds while its toggle is on.
		if (pv.SimpleDomain && entity instanceof LivingEntity living && !living.m_21023_(CursedfateModMobEffects.SIMPLE_DOMAIN.get()))
			CursedfateAbilities.setSimpleDomain(entity, pv, true);
	}
}
