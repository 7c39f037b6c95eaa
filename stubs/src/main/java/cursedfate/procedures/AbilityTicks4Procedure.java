// Stand-in for the base mod's per-tick procedure 4: Divine Flame (29) burns around the caster while it lasts, for Shrine users only (anyone else's goes out).
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables;
import cursedfate.network.CursedfateModVariables.PlayerVariables;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public class AbilityTicks4Procedure {
	public static final String FLAME_TICKS = "cursedfate_divine_flame_ticks";

	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null || world.m_5776_())
			return;
		PlayerVariables pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		CompoundTag data = entity.getPersistentData();
		double left = data.m_128459_(FLAME_TICKS);
		if (pv == null || left <= 0)
			return;
		boolean shrine = "Shrine".equals(pv.Technique) || "Calamitous Shrine".equals(pv.Technique);
		if (!shrine) {
			data.m_128473_(FLAME_TICKS);
			return;
		}
		data.m_128347_(FLAME_TICKS, left - 1);
		if ((int) left % 10 == 0)
			for (LivingEntity target : BaseCasts.around(entity, 5))
				CursedfateAbilities.hit(entity, target, 3);
	}
}
