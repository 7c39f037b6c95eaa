// Replacement for the addonpatcher library's AddonDirectDispatchRegistry: casts of a native id under a technique routed to an executor.
package com.qualatro.addonpatcher;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.fml.ModList;

public final class AddonDirectDispatchRegistry {
    @FunctionalInterface
    public interface Executor {
        void execute(LevelAccessor world, Entity entity, int hotbarSlot);
    }

    private record Key(String technique, int nativeId) {}
    private record Target(String modId, Executor executor) {}

    private static final Map<Key, Target> TARGETS = new ConcurrentHashMap<>();

    private AddonDirectDispatchRegistry() {}

    /** A later registration for the same technique and id replaces the earlier one. */
    public static void register(String technique, String modId, int nativeId, Executor executor) {
        TARGETS.put(new Key(technique, nativeId), new Target(modId, executor));
    }

    /** The executor for that cast, or null (also when its mod is not loaded). */
    public static Executor find(String technique, double nativeId) {
        if (technique == null || nativeId != Math.rint(nativeId)) return null;
        Target t = TARGETS.get(new Key(technique, (int) nativeId));
        if (t == null || (t.modId() != null && !ModList.get().isLoaded(t.modId()))) return null;
        return t.executor();
    }

    /** Runs the registered executor for a cast of {@code nativeId} under {@code technique}; false when there is none. */
    public static boolean dispatch(LevelAccessor world, Entity entity, String technique, double nativeId, int hotbarSlot) {
        Executor executor = find(technique, nativeId);
        if (executor == null) return false;
        executor.execute(world, entity, hotbarSlot);
        return true;
    }
}
