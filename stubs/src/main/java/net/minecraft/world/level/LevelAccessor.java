// Stand-in for Minecraft's LevelAccessor: what procedures may ask of a level (side, entities, queries, sounds, randomness, rules, time).
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;

/**
 * Declares only these methods, whereas Minecraft's LevelAccessor also reaches blocks, chunks and
 * scheduled ticks through the interfaces it extends.
 */
public interface LevelAccessor {
    boolean m_5776_();

    MinecraftServer m_7654_();

    RandomSource m_213780_();

    GameRules m_46469_();

    Entity m_6815_(int id);

    boolean m_7967_(Entity entity);

    List<? extends Player> m_6907_();

    <T extends Entity> List<T> m_6443_(Class<T> clazz, AABB area, Predicate<? super T> filter);

    <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> test, AABB area, Predicate<? super T> filter);

    void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch);
}
