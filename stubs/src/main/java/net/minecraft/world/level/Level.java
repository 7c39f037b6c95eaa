// Stand-in for Minecraft's Level: a world side (server or client) holding entities by id and UUID, game time, rules and area queries. Flat ground at GROUND_Y.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

/**
 * Has no blocks, chunks or weather, unlike Minecraft's Level.
 */
public abstract class Level implements LevelAccessor {
    /** Height of the flat ground every entity stands on. */
    public static final double GROUND_Y = 64.0;
    public final boolean f_46443_;
    protected final RandomSource f_46441_ = RandomSource.m_216327_();
    private final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final DamageSources damageSources = new DamageSources();
    private GameRules gameRules = new GameRules();
    protected long gameTime;

    protected Level(boolean isClientSide) {
        this.f_46443_ = isClientSide;
    }

    public boolean m_5776_() { return f_46443_; }
    public long m_46467_() { return gameTime; }
    public void setGameTime(long gameTime) { this.gameTime = gameTime; }
    public GameRules m_46469_() { return gameRules; }
    public void setGameRules(GameRules rules) { this.gameRules = rules; }
    public RandomSource m_213780_() { return f_46441_; }
    public DamageSources m_269111_() { return damageSources; }
    /**
     * Always null here, unlike a server-side level in Minecraft, so game-rule change callbacks
     * given this server never run.
     */
    public MinecraftServer m_7654_() { return null; }

    // ---- entity storage

    public Entity m_6815_(int id) { return entitiesById.get(id); }
    public Entity getEntityByUuid(UUID id) { return entitiesByUuid.get(id); }

    public Player m_46003_(UUID id) {
        return getEntityByUuid(id) instanceof Player p ? p : null;
    }

    /** Every entity in the level, in the order they were added. */
    public List<Entity> entities() { return new ArrayList<>(entitiesById.values()); }

    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entitiesById.values()) if (e instanceof Player p) players.add(p);
        return players;
    }

    /** Adds an entity unless its UUID is already present or an EntityJoinLevelEvent listener cancels. */
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || entitiesByUuid.containsKey(entity.m_20148_())) return false;
        entity.m_284535_(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entitiesById.put(entity.m_19879_(), entity);
        entitiesByUuid.put(entity.m_20148_(), entity);
        onEntityAdded(entity);
        return true;
    }

    protected void onEntityAdded(Entity entity) {}

    /** Called by Entity when it is removed: takes it out of the level and posts EntityLeaveLevelEvent. */
    public void removeEntity(Entity entity) {
        if (entitiesById.get(entity.m_19879_()) != entity) return;
        entitiesById.remove(entity.m_19879_());
        entitiesByUuid.remove(entity.m_20148_());
        MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    // ---- queries

    public <T extends Entity> List<T> m_6443_(Class<T> clazz, AABB area, Predicate<? super T> filter) {
        return m_142425_(EntityTypeTest.m_156916_(clazz), area, filter);
    }

    /**
     * Scans every entity instead of the spatial sections Minecraft uses, so results come in
     * insertion order.
     */
    public <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> test, AABB area, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities()) {
            T t = test.m_141992_(e);
            if (t != null && e.m_20191_().m_82381_(area) && filter.test(t)) out.add(t);
        }
        return out;
    }

    /**
     * Plays nothing, whereas Minecraft sends the sound to nearby players.
     */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
}
