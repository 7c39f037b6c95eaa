// Stand-in for the base mod's /cursedfate ResetCooldown <name>: every hotbar cooldown of the target back to zero.
package cursedfate.procedures;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import cursedfate.network.CursedfateModVariables;
import cursedfate.network.CursedfateModVariables.PlayerVariables;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class ResetCooldownProcedure {
	public static void execute(CommandContext<CommandSourceStack> arguments) {
		Entity entity;
		try {
			entity = EntityArgument.m_91452_(arguments, "name");
		} catch (CommandSyntaxException e) {
			arguments.getSource().m_81352_(Component.m_237113_(e.getMessage()));
			return;
		}
		PlayerVariables pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (pv == null)
			return;
		for (int slot = 1; slot <= 22; slot++)
			PlayerVariables.set(pv, "abilitycooldown" + slot, 0);
		pv.MaxOutputCooldown = 0;
		pv.syncPlayerVariables(entity);
		arguments.getSource().m_288197_(() -> Component.m_237113_("Reset the cooldowns of " + entity.m_7755_().getString()), true);
	}
}
