// Stand-in for Minecraft's CommandSourceStack: who runs a command (console or entity), where, with what permission; feedback printed to the console.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.Collection;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import standin.Console;

public class CommandSourceStack implements SharedSuggestionProvider {
    public static final SimpleCommandExceptionType f_81286_ = new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    public static final SimpleCommandExceptionType f_81287_ = new SimpleCommandExceptionType(new LiteralMessage("An entity is required to run this command here"));
    private final Object source;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;

    public CommandSourceStack(Object source, Vec3 position, ServerLevel level, int permissionLevel, String textName, Component displayName, MinecraftServer server, Entity entity) {
        this.source = source;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
    }

    public MinecraftServer m_81377_() { return server; }
    public ServerLevel m_81372_() { return level; }
    public Vec3 m_81371_() { return position; }
    public Entity m_81373_() { return entity; }
    public String m_81368_() { return textName; }
    public Component m_81357_() { return displayName; }
    public boolean m_6761_(int level) { return permissionLevel >= level; }
    public ServerPlayer m_230896_() { return entity instanceof ServerPlayer p ? p : null; }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw f_81286_.create();
    }

    public Entity m_81374_() throws CommandSyntaxException {
        if (entity != null) return entity;
        throw f_81287_.create();
    }

    public CommandSourceStack m_81325_(int permission) {
        return new CommandSourceStack(source, position, level, permission, textName, displayName, server, entity);
    }

    public CommandSourceStack m_81329_(Entity entity) {
        return new CommandSourceStack(source, position, level, permissionLevel, entity.m_7755_().getString(), entity.m_5446_(), server, entity);
    }

    /**
     * Here broadcastToAdmins is ignored and the text only goes to the console. Minecraft sends it
     * to the source and may also broadcast it to operators.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        Console.println("[feedback] " + message.get().getString());
    }

    /**
     * Here the text is printed to the console. Minecraft sends it to the source as red text.
     */
    public void m_81352_(Component message) {
        Console.println("[error] " + message.getString());
    }

    public Collection<String> m_5982_() {
        return server.m_6846_().m_11314_().stream().map(p -> p.m_36316_().getName()).toList();
    }
}
