// Stand-in for Minecraft's ServerLevel: the server's world: players, saved data, game-time ticking of all entities, player tracking, sounds.
package net.minecraft.server.level;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import standin.Console;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, File dataFolder) {
        super(false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder);
    }

    public MinecraftServer m_7654_() { return server; }
    public GameRules m_46469_() { return server.m_129900_(); }
    public DimensionDataStorage m_8895_() { return dataStorage; }
    public Entity m_8791_(java.util.UUID id) { return getEntityByUuid(id); }
    public Iterable<Entity> m_8583_() { return entities(); }

    @SuppressWarnings("unchecked")
    public List<ServerPlayer> m_6907_() { return (List<ServerPlayer>) super.m_6907_(); }

    public void m_8834_(ServerPlayer player) { m_7967_(player); }

    public void m_143261_(ServerPlayer player, Entity.RemovalReason reason) { player.m_142687_(reason); }

    /** One game tick: time advances and every entity in the level ticks once. */
    public void m_8793_(BooleanSupplier haveTime) {
        gameTime++;
        for (Entity e : entities()) {
            if (!e.m_213877_() && e.m_9236_() == this) e.m_8119_();
        }
    }

    /** A player in the level starts tracking every other entity there, and every player starts tracking a new entity. */
    protected void onEntityAdded(Entity entity) {
        for (Entity other : entities()) {
            if (other == entity) continue;
            if (entity instanceof ServerPlayer p) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, other));
            if (other instanceof ServerPlayer p) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, entity));
        }
    }

    /** Plays a sound to every player in hearing range except the one given. */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        double range = sound.m_215668_(volume);
        for (ServerPlayer p : m_6907_()) {
            if (p != except && p.m_20275_(x, y, z) < range * range)
                Console.println("[sound -> " + p.m_36316_().getName() + "] " + sound + " (" + source.m_12676_() + ")");
        }
    }

    public void save() { dataStorage.m_78151_(); }

    public String toString() { return "ServerLevel[overworld]"; }
}
