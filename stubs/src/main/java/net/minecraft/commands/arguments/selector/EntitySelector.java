// Stand-in for Minecraft's EntitySelector: a player name, UUID or @s/@p/@a/@e/@r selector resolved against a command source.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntitySelector {
    public static final SimpleCommandExceptionType NO_ENTITIES = new SimpleCommandExceptionType(new LiteralMessage("No entity was found"));
    public static final SimpleCommandExceptionType NO_PLAYERS = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    public static final SimpleCommandExceptionType TOO_MANY_ENTITIES = new SimpleCommandExceptionType(new LiteralMessage("Only one entity is allowed, but the provided selector allows more than one"));
    public static final SimpleCommandExceptionType TOO_MANY_PLAYERS = new SimpleCommandExceptionType(new LiteralMessage("Only one player is allowed, but the provided selector allows more than one"));
    private final String text;
    private final boolean playersOnly;

    public EntitySelector(String text, boolean playersOnly) {
        this.text = text;
        this.playersOnly = playersOnly;
    }

    public String text() { return text; }
    public boolean m_121138_() { return text.equals("@a") || text.equals("@e"); }

    /**
     * No permission check is made here, while Minecraft refuses @ selectors from a source below
     * permission level 2.
     */
    public List<? extends Entity> m_121160_(CommandSourceStack source) {
        List<ServerPlayer> players = new ArrayList<>(source.m_81377_().m_6846_().m_11314_());
        switch (text) {
            case "@s":
                return source.m_81373_() != null && (!playersOnly || source.m_81373_() instanceof ServerPlayer) ? List.of(source.m_81373_()) : List.of();
            case "@a":
                return players;
            case "@p":
                players.removeIf(p -> !p.m_6084_());
                return players.stream().min(Comparator.comparingDouble(p -> p.m_20182_().m_82557_(source.m_81371_()))).map(List::of).orElse(List.of());
            case "@r":
                if (players.isEmpty()) return List.of();
                return List.of(players.get(source.m_81372_().m_213780_().m_188503_(players.size())));
            case "@e":
                // Here @e only lists entities in the source's level. Minecraft's @e without
                // position limits searches every level of the server.
                List<Entity> all = new ArrayList<>(source.m_81372_().entities());
                all.removeIf(e -> playersOnly && !(e instanceof ServerPlayer));
                return all;
            default:
                ServerPlayer byName = source.m_81377_().m_6846_().m_11255_(text);
                if (byName != null) return List.of(byName);
                try {
                    Entity e = source.m_81372_().getEntityByUuid(UUID.fromString(text));
                    if (e != null && (!playersOnly || e instanceof ServerPlayer)) return List.of(e);
                } catch (IllegalArgumentException ignored) {
                }
                return List.of();
        }
    }

    public Entity m_121139_(CommandSourceStack source) throws CommandSyntaxException {
        List<? extends Entity> found = m_121160_(source);
        if (found.isEmpty()) throw NO_ENTITIES.create();
        if (found.size() > 1) throw TOO_MANY_ENTITIES.create();
        return found.get(0);
    }

    public ServerPlayer m_121163_(CommandSourceStack source) throws CommandSyntaxException {
        List<Entity> found = new ArrayList<>(m_121160_(source));
        found.removeIf(e -> !(e instanceof ServerPlayer));
        if (found.isEmpty()) throw NO_PLAYERS.create();
        if (found.size() > 1) throw TOO_MANY_PLAYERS.create();
        return (ServerPlayer) found.get(0);
    }
}
