// Stand-in for the base mod's Sukuna's finger eaten: one more finger (up to 20); a Shrine user also gains 5 innate mastery (up to 100).
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables.PlayerVariables;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class SukunasFingerPlayerFinishesUsingItemProcedure {
	public static void execute(Entity entity) {
		PlayerVariables pv = BaseSlots.pv(entity);
		if (pv == null)
			return;
		if (pv.FingersEaten < 20)
			pv.FingersEaten += 1;
		if ("Shrine".equals(pv.Technique))
			pv.InnateMastery = Math.min(100, pv.InnateMastery + 5);
		pv.syncPlayerVariables(entity);
		if (entity instanceof Player player)
			player.m_5661_(Component.m_237113_("Fingers eaten: " + (int) pv.FingersEaten + "/20"), false);
	}
}
