// Stand-in game: what the stand-in technique addons share: their SetTechnique word and their Innate menu page.
package standin;

import com.qualatro.addonpatcher.AbilitySlotData;

import cursedfate.CursedfateTechniques;
import cursedfate.network.CursedfateModVariables.PlayerVariables;
import cursedfate.procedures.SetTechniqueProcedure;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.RegisterCommandsEvent;

public final class AddonStandins {
    private AddonStandins() {}

    /** `/cursedfate SetTechnique <technique> <name>`: gives the technique through the base mod's procedure. */
    public static void registerSetTechnique(RegisterCommandsEvent event, String technique) {
        event.getDispatcher().register(Commands.m_82127_("cursedfate").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("SetTechnique").then(Commands.m_82127_(technique)
                        .then(Commands.m_82129_("name", EntityArgument.m_91449_()).executes(ctx -> {
                            Entity target = EntityArgument.m_91452_(ctx, "name");
                            SetTechniqueProcedure.apply(target, technique);
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Set the technique of " + target.m_7755_().getString() + " to " + technique), true);
                            return 1;
                        })))));
    }

    /** Fills the Innate page's six slots with the addon's abilities, mastery-gated like the base ones. */
    public static void fillInnatePage(Player player, PlayerVariables pv, AbilitySlotData[] slots) {
        for (int i = 0; i < 6; i++) {
            double threshold = CursedfateTechniques.MASTERY_THRESHOLD[i + 1];
            boolean open = pv.InnateMastery >= threshold;
            PlayerVariables.set(pv, "MenuAbilitySlotId" + (i + 1), open ? slots[i].nativeId() : CursedfateTechniques.LOCKED_ID);
            PlayerVariables.set(pv, "AbilityMenuDescribsion" + (i + 1), open ? slots[i].description()
                    : slots[i].description() + " \u00a7r| Requires Mastery " + (int) threshold + "!");
            PlayerVariables.set(pv, "GuiAbilityFlowChant" + (i + 1), open ? slots[i].chantCost() : 0);
        }
        pv.syncPlayerVariables(player);
    }
}
