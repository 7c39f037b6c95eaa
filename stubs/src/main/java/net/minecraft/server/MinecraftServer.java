// Stand-in for Minecraft's (integrated) MinecraftServer: one overworld, the player list, commands, game rules; ticks post Forge server/level tick events; optional save folder.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;

public class MinecraftServer {
    private final File worldFolder;
    private final GameRules gameRules = new GameRules();
    private final ServerLevel overworld;
    private final PlayerList playerList;
    private final Commands commands;
    private boolean hardcore;
    private int tickCount;

    /** A world kept in memory only. */
    public MinecraftServer() { this(null); }

    /** A world saved in (and loaded from) the folder: level.dat, data/*.dat, playerdata/*.dat. */
    public MinecraftServer(File worldFolder) {
        this.worldFolder = worldFolder;
        this.overworld = new ServerLevel(this, worldFolder == null ? null : new File(worldFolder, "data"));
        this.playerList = new PlayerList(this, worldFolder == null ? null : new File(worldFolder, "playerdata"));
        this.commands = new Commands();
        if (worldFolder != null) {
            try {
                CompoundTag level = NbtIo.m_128953_(new File(worldFolder, "level.dat"));
                if (level != null) {
                    overworld.setGameTime(level.m_128454_("Time"));
                    gameRules.loadFromTag(level.m_128469_("GameRules"));
                    hardcore = level.m_128471_("hardcore");
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public ServerLevel m_129783_() { return overworld; }
    public Iterable<ServerLevel> m_129785_() { return List.of(overworld); }
    public GameRules m_129900_() { return gameRules; }
    public PlayerList m_6846_() { return playerList; }
    public Commands m_129892_() { return commands; }
    public int m_129921_() { return tickCount; }
    public boolean m_7035_() { return hardcore; }
    public void setHardcore(boolean hardcore) { this.hardcore = hardcore; }
    public boolean m_6982_() { return false; }

    /** Operators have permission level 4 (the integrated server's owner too); everyone else 0. */
    public int m_129944_(GameProfile profile) { return playerList.m_11303_(profile) ? 4 : 0; }

    /** The server console as a command source: permission 4, at the world origin. */
    public CommandSourceStack m_129893_() {
        return new CommandSourceStack(this, new Vec3(0, 0, 0), overworld, 4, "Server", Component.m_237113_("Server"), this, null);
    }

    /** One server tick: ServerTickEvent START, each level between LevelTickEvent START/END, ServerTickEvent END. */
    public void m_5705_(BooleanSupplier haveTime) {
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, haveTime, this));
        for (ServerLevel level : m_129785_()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level, haveTime));
            level.m_8793_(haveTime);
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level, haveTime));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, haveTime, this));
    }

    /** Saves players, saved data and level.dat when the world has a folder. */
    public void m_195514_() {
        if (worldFolder == null) return;
        playerList.m_11302_();
        overworld.save();
        CompoundTag level = new CompoundTag();
        level.m_128356_("Time", overworld.m_46467_());
        level.m_128365_("GameRules", gameRules.m_46163_());
        level.m_128379_("hardcore", hardcore);
        try {
            worldFolder.mkdirs();
            NbtIo.m_128955_(level, new File(worldFolder, "level.dat"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
