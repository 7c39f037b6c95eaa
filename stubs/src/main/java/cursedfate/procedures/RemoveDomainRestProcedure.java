// Stand-in for the base mod's domain removal (rest): clears the owner's domain state (damage boost, clash); the duration stays for the burnout.
package cursedfate.procedures;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class RemoveDomainRestProcedure {
	public static void execute(LevelAccessor world, Entity entity, double x, double y, double z) {
		if (entity == null)
			return;
		CompoundTag data = entity.getPersistentData();
		data.m_128473_("DomainDamage");
		data.m_128473_("DomainClashing");
		data.m_128473_("InDomainOf");
	}
}
