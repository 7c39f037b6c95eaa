// Stand-in for the base mod's /cursedfate command: SetTechnique <Word> <name>, Datapack Return|ReturnAndPrint <name> <Variable>, ResetCooldown <name>.
package cursedfate.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import cursedfate.CursedfateTechniques;
import cursedfate.network.CursedfateModVariables;
import cursedfate.network.CursedfateModVariables.PlayerVariables;
import cursedfate.procedures.ResetCooldownProcedure;
import cursedfate.procedures.SetTechniqueProcedure;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class CursedfateCommand {
    /** SetTechnique literal -> the Technique value it stores (the name without its spaces). */
    public static final Map<String, String> SET_TECHNIQUE_WORDS;

    static {
        Map<String, String> words = new LinkedHashMap<>();
        for (String technique : CursedfateTechniques.TECHNIQUES.keySet())
            words.put(technique.replace(" ", ""), technique);
        SET_TECHNIQUE_WORDS = Collections.unmodifiableMap(words);
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        LiteralArgumentBuilder<CommandSourceStack> setTechnique = Commands.m_82127_("SetTechnique");
        for (Map.Entry<String, String> word : SET_TECHNIQUE_WORDS.entrySet())
            setTechnique.then(Commands.m_82127_(word.getKey())
                    .then(Commands.m_82129_("name", EntityArgument.m_91449_())
                            .executes(context -> setTechnique(context, word.getValue()))));
        event.getDispatcher().register(Commands.m_82127_("cursedfate")
                .requires(source -> source.m_6761_(2))
                .then(setTechnique)
                .then(Commands.m_82127_("Datapack")
                        .then(Commands.m_82127_("Return").then(Commands.m_82129_("name", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("Variable", StringArgumentType.word()).executes(context -> returnVariable(context, false)))))
                        .then(Commands.m_82127_("ReturnAndPrint").then(Commands.m_82129_("name", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("Variable", StringArgumentType.word()).executes(context -> returnVariable(context, true))))))
                .then(Commands.m_82127_("ResetCooldown").then(Commands.m_82129_("name", EntityArgument.m_91449_())
                        .executes(context -> {
                            ResetCooldownProcedure.execute(context);
                            return 1;
                        }))));
    }

    private static int setTechnique(CommandContext<CommandSourceStack> context, String technique) throws CommandSyntaxException {
        Entity target = EntityArgument.m_91452_(context, "name");
        if (!target.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).isPresent()) {
            context.getSource().m_81352_(Component.m_237113_(target.m_7755_().getString() + " can't have a technique."));
            return 0;
        }
        SetTechniqueProcedure.apply(target, technique);
        context.getSource().m_288197_(() -> Component.m_237113_("Set the technique of " + target.m_7755_().getString() + " to " + technique), true);
        return 1;
    }

    /** The named player variable: numbers give their floor as the result, true gives 1, text its length. */
    private static int returnVariable(CommandContext<CommandSourceStack> context, boolean print) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.m_91474_(context, "name");
        String name = StringArgumentType.getString(context, "Variable");
        PlayerVariables pv = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new PlayerVariables());
        Object value;
        try {
            Field field = PlayerVariables.class.getField(name);
            value = field.get(pv);
        } catch (ReflectiveOperationException e) {
            context.getSource().m_81352_(Component.m_237113_("Unknown variable " + name));
            return 0;
        }
        if (print) {
            String text = String.valueOf(value);
            context.getSource().m_288197_(() -> Component.m_237113_(text), false);
        }
        if (value instanceof Double d)
            return (int) Math.floor(d);
        if (value instanceof Boolean b)
            return b ? 1 : 0;
        return String.valueOf(value).length();
    }
}
