// Stand-in for Minecraft's GameRuleCommand: "/gamerule <rule>" reads a rule, "/gamerule <rule> <value>" sets it (running its change callback).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameRules;

public class GameRuleCommand {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void m_137744_(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("gamerule").requires(s -> s.m_6761_(2));
        GameRules.allTypes().forEach((key, type) -> root.then(Commands.m_82127_(key.m_46328_())
                .executes(c -> {
                    GameRules.Value<?> value = c.getSource().m_81377_().m_129900_().m_46170_((GameRules.Key) key);
                    // Sends literal English text where Minecraft sends a translatable message.
                    c.getSource().m_288197_(() -> Component.m_237113_("Gamerule " + key.m_46328_() + " is currently set to: " + value.m_5831_()), false);
                    // Always 1; Minecraft returns the rule's command result, such as an integer
                    // rule's value.
                    return 1;
                })
                .then(Commands.m_82129_("value", type.argument()).executes(c -> {
                    GameRules.Value<?> value = c.getSource().m_81377_().m_129900_().m_46170_((GameRules.Key) key);
                    value.m_46368_(c, "value");
                    c.getSource().m_288197_(() -> Component.m_237113_("Gamerule " + key.m_46328_() + " is now set to: " + value.m_5831_()), true);
                    return 1;
                }))));
        dispatcher.register(root);
    }
}
