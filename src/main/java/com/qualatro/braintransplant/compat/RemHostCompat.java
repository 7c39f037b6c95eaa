/*
 * Holds callbacks the Rem host addon installs through register, so this addon can end or query Oni
 * Mode without referring to the host's classes. Both callbacks sit in volatile fields and are
 * copied into a local before the null check, so a concurrent register cannot null them between the
 * check and the call. Until register runs, endOniMode and isOniModeActive both return false. The
 * technique name is read reflectively from the host's config class, with the Field cached after
 * the first successful lookup.
 */
package com.qualatro.braintransplant.compat;

import java.lang.reflect.Field;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;

/**
 * Bridge to the Rem host addon: the host registers how Oni Mode is ended and read, and the
 * technique name is read from the host's config when it is present.
 */
public final class RemHostCompat {
    /** The cooldown, in seconds, applied when Oni Mode is ended by force. */
    public static final double ONI_ENDED_COOLDOWN_SECONDS = 15.0;

    /**
     * Implemented by the Rem host and supplied through register.
     */
    public interface OniModeEnder {
        /** True only when Oni Mode was actually up and has now ended. */
        boolean endOniMode(ServerPlayer player, double cooldownSeconds);
    }

    private static volatile OniModeEnder ender;
    private static volatile Predicate<ServerPlayer> oniModeActive;

    private RemHostCompat() {
    }

    /** Registers the host's Oni Mode ender and its live-state check. */
    public static void register(OniModeEnder oniModeEnder, Predicate<ServerPlayer> isOniModeActive) {
        // A later call replaces both callbacks, and passing null makes the matching query return
        // false.
        ender = oniModeEnder;
        oniModeActive = isOniModeActive;
    }

    /** Forcefully ends Oni Mode on the player. @return whether a live Oni Mode was ended. */
    public static boolean endOniMode(ServerPlayer player, double cooldownSeconds) {
        OniModeEnder current = ender;
        return current != null && current.endOniMode(player, cooldownSeconds);
    }

    /** Whether the player is in Oni Mode; false when nothing is registered. */
    public static boolean isOniModeActive(ServerPlayer player) {
        Predicate<ServerPlayer> current = oniModeActive;
        return current != null && current.test(player);
    }

    /**
     * The technique name from the Rem host's config, or an empty string when the host is absent
     * or the value cannot be read.
     */
    public static String techniqueName() {
        if (!OptionalCompat.active(OptionalCompat.REM)) return "";
        try {
            Field field = techniqueNameField;
            if (field == null) {
                // Looked up only while the cache is empty; getField finds public fields only.
                field = Class.forName("org.test.cf_rezero_rem.Config").getField("techniqueName");
                techniqueNameField = field;
            }
            // A null or non-String value reads as an empty string.
            return field.get(null) instanceof String name ? name : "";
        } catch (ReflectiveOperationException | LinkageError e) {
            // LinkageError is caught as well, so a host class that fails to load or initialise
            // yields an empty name instead of an error.
            return "";
        }
    }

    /**
     * Cache for the reflective lookup in techniqueName, filled on the first successful lookup.
     */
    private static Field techniqueNameField;
}
