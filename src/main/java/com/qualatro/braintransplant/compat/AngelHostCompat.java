/*
 * Reaches into the angel mod only through reflection and the registry, so nothing here links to
 * its classes at compile time. hideAngelForm finds the mod's PlayerVariables capability on an
 * entity, clears its isAngelCT flag, and calls the mod's sync method. endTrumpetLock removes the
 * Trumpet lock effect and, when the player's persistent data flags a saved item, calls the mod's
 * own restore procedure. Both run through OptionalCompat under MOD_ID. The reflected members are
 * looked up on first use and cached in volatile statics.
 */
package com.qualatro.braintransplant.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Reflection bridge to {@code cursedfate_roslon_angel}'s Angel Form. Clears a player's
 * {@code isAngelCT} flag and syncs the angel mod's player variables, and ends a standing
 * Trumpet lock.
 */
public final class AngelHostCompat {
    public static final String MOD_ID = "cursedfate_roslon_angel";

    /** The Trumpet lock effect and the procedure that stashed the player's item beside it. */
    private static final String TRUMPET_LOCK_CLASS =
            "com.cursedfate_roslon_angel.procedures.TrumpetLockV2OnEffectActiveTickProcedure";
    private static final String TRUMPET_LOCK_EFFECT = "trumpet_lock_v_2";
    private static final String SAVED_TAG = "AngelTrumpetLockV2Saved";

    /**
     * Filled in the first time endTrumpetLock has a saved item to restore, and reused after that.
     */
    private static volatile Method restoreSavedItem;

    private static final String VARIABLES_CLASS =
            "com.cursedfate_roslon_angel.network.CursedfateRoslonAngelModVariables";

    /**
     * These three are set together inside angelVariables. syncMethod is assigned last and serves
     * as the "already resolved" check, so a non-null syncMethod means both fields were set earlier
     * in that same block.
     */
    private static volatile Method syncMethod;
    private static volatile Field capabilityField;
    private static volatile Field isAngelCTField;

    private AngelHostCompat() {
    }

    public static void hideAngelForm(Entity entity) {
        // Returns straight away when m_5776_ is true for the entity's level, so the flag is only
        // changed where that check is false.
        if (entity.m_9236_().m_5776_()) {
            return;
        }
        OptionalCompat.run(MOD_ID, () -> {
            try {
                Object angelVariables = angelVariables(entity);
                // A null result means the entity has no angel capability. The flag is cleared, and
                // the sync sent, only when it is currently true, so entities already false cause
                // no sync.
                if (angelVariables != null && isAngelCTField.getBoolean(angelVariables)) {
                    isAngelCTField.setBoolean(angelVariables, false);
                    syncMethod.invoke(angelVariables, entity);
                }
            } catch (ReflectiveOperationException e) {
                // The lambda cannot throw checked exceptions, so any reflection failure is
                // rethrown wrapped as unchecked.
                throw new IllegalStateException(e);
            }
        });
    }

    private static Object angelVariables(Entity entity) throws ReflectiveOperationException {
        if (syncMethod == null) {
            // getField and getMethod only find public members, so these lookups need the mod's
            // capability field, flag and sync method to be public.
            Class<?> resolvedVariables = Class.forName(VARIABLES_CLASS);
            Class<?> resolvedPlayerVariables = Class.forName(VARIABLES_CLASS + "$PlayerVariables");
            capabilityField = resolvedVariables.getField("PLAYER_VARIABLES_CAPABILITY");
            isAngelCTField = resolvedPlayerVariables.getField("isAngelCT");
            syncMethod = resolvedPlayerVariables.getMethod("syncPlayerVariables", Entity.class);
        }

        @SuppressWarnings("unchecked")
        Capability<Object> capability = (Capability<Object>) capabilityField.get(null);
        // Gives null through orElse(null) when the entity lacks the capability.
        return entity.getCapability(capability, null).orElse(null);
    }

    /**
     * Ends a standing Trumpet lock: removes the lock effect and, when the angel mod saved an item
     * for the player, lets that mod's own procedure restore it, since it knows exactly what it
     * stashed.
     */
    public static void endTrumpetLock(Player player) {
        OptionalCompat.run(MOD_ID, () -> {
            MobEffect lock = ForgeRegistries.MOB_EFFECTS
                    .getValue(new ResourceLocation(MOD_ID, TRUMPET_LOCK_EFFECT));
            // The effect is removed only if the registry has it and the player currently has it,
            // so a missing effect registration does not stop the item restore below.
            if (lock != null && player.m_21023_(lock)) {
                player.m_21195_(lock);
            }
            // If the SAVED_TAG boolean is false or absent, there is nothing to restore.
            if (!player.getPersistentData().m_128471_(SAVED_TAG)) {
                return;
            }
            try {
                Method method = restoreSavedItem;
                if (method == null) {
                    // getDeclaredMethod together with setAccessible allows a non-public method,
                    // and invoking with a null target requires restoreSavedItem to be static.
                    method = Class.forName(TRUMPET_LOCK_CLASS).getDeclaredMethod("restoreSavedItem", Player.class);
                    method.setAccessible(true);
                    restoreSavedItem = method;
                }
                method.invoke(null, player);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
