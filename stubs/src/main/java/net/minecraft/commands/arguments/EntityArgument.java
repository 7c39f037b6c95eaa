// Stand-in for Minecraft's EntityArgument: parses a player name, UUID or selector into an EntitySelector; single or many, entities or players.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private final boolean single, playersOnly;

    private EntityArgument(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    public static EntityArgument m_91449_() { return new EntityArgument(true, false); }
    public static EntityArgument m_91466_() { return new EntityArgument(true, true); }

    public static Entity m_91452_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).m_121139_(context.getSource());
    }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).m_121163_(context.getSource());
    }

    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String token;
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            // Only the one letter after @ is read. A bracketed argument list such as @e[type=pig]
            // is not parsed, and its [ stays in the reader, whereas Minecraft parses selector
            // arguments.
            token = "@" + (reader.canRead() ? reader.read() : "");
            if (!List.of("@s", "@p", "@a", "@e", "@r").contains(token)) {
                reader.setCursor(start);
                throw CommandSyntaxException.of("Unknown selector type '" + token + "'", reader);
            }
        } else {
            while (reader.canRead() && reader.peek() != ' ') reader.skip();
            token = reader.getString().substring(start, reader.getCursor());
            if (token.isEmpty() || token.length() > 36) {
                reader.setCursor(start);
                throw CommandSyntaxException.of("Invalid name or UUID", reader);
            }
        }
        if (single && (token.equals("@a") || token.equals("@e"))) {
            reader.setCursor(start);
            throw CommandSyntaxException.of(playersOnly ? "Only one player is allowed, but the provided selector allows more than one"
                    : "Only one entity is allowed, but the provided selector allows more than one", reader);
        }
        if (playersOnly && token.equals("@e")) {
            reader.setCursor(start);
            throw CommandSyntaxException.of("Only players may be affected by this command, but the provided selector includes entities", reader);
        }
        return new EntitySelector(token, playersOnly);
    }

    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> candidates = new ArrayList<>(List.of("@s", "@p", "@r"));
        if (!single) { candidates.add("@a"); if (!playersOnly) candidates.add("@e"); }
        if (context.getSource() instanceof SharedSuggestionProvider s) candidates.addAll(s.m_5982_());
        return SharedSuggestionProvider.m_82970_(candidates, builder);
    }
}
