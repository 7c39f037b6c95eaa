/*
 * Replaces the executor of the cursedfate Datapack Return and ReturnAndPrint commands with one
 * that answers InnateMastery queries with the player's effective mastery. For BrainTransplant
 * users that is the larger of the stored damage mastery and InnateMastery, and other players get
 * InnateMastery as it stands. Any other variable name falls through to the original executor.
 * Registration runs at lowest priority so the original command tree already exists when it is
 * searched.
 */
package com.qualatro.braintransplant;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import cursedfate.network.CursedfateModVariables;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = BrainTransplantAddon.MOD_ID)
public final class DatapackMasteryReturn {
    private static final String ROOT = "cursedfate";
    private static final String DATAPACK = "Datapack";
    private static final String NAME = "name";
    private static final String VARIABLE = "Variable";

    private DatapackMasteryReturn() {
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        wrap(dispatcher, "Return", false);
        wrap(dispatcher, "ReturnAndPrint", true);
    }

    // Re-registers the existing command so InnateMastery queries report the effective mastery.
    private static void wrap(CommandDispatcher<CommandSourceStack> dispatcher, String subcommand, boolean print) {
        CommandNode<CommandSourceStack> node = dispatcher
                .findNode(List.of(ROOT, DATAPACK, subcommand, NAME, VARIABLE));
        // If the path is missing or has no executor there is nothing to wrap, and the command is
        // left as it was.
        if (node == null || node.getCommand() == null)
            return;
        Command<CommandSourceStack> original = node.getCommand();
        Command<CommandSourceStack> wrapped = context -> {
            Double value = masteryFor(context);
            if (value == null)
                return original.run(context);
            if (print) {
                String text = value.toString();
                context.getSource().m_288197_(() -> Component.m_237113_(text), false);
            }
            // The command result is the floor of the value, so 4.7 returns 4, while the printed
            // text keeps the full double.
            return (int) Math.floor(value);
        };
        // Registering the same literal path merges into the existing tree, and the new executor on
        // the final argument node replaces the original one.
        dispatcher.register(Commands.m_82127_(ROOT)
                .then(Commands.m_82127_(DATAPACK)
                        .then(Commands.m_82127_(subcommand)
                                .then(Commands.m_82129_(NAME, EntityArgument.m_91466_())
                                        .then(Commands.m_82129_(VARIABLE, StringArgumentType.word())
                                                .executes(wrapped))))));
    }

    /**
     * A null result means the query is not handled, which makes the wrapper call the original
     * command.
     */
    private static Double masteryFor(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        if (!"InnateMastery".equals(StringArgumentType.getString(context, VARIABLE)))
            return null;
        ServerPlayer player = EntityArgument.m_91474_(context, NAME);
        CursedfateModVariables.PlayerVariables pv = player
                .getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv == null)
            return new CursedfateModVariables.PlayerVariables().InnateMastery;
        if (!BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player)))
            return pv.InnateMastery;
        return Math.max(BrainTransplantPlayerState.getDamageMastery(player), pv.InnateMastery);
    }
}
