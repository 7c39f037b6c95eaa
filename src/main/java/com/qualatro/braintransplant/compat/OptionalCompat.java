/*
 * Guards every call into optional mods. active caches per mod id whether Forge reports the mod
 * loaded. run and call skip the action when it is not loaded, and fall back when the action throws
 * LinkageError or RuntimeException. logError logs each distinct mod id and error text once, so a
 * call that fails every tick does not flood the log.
 */
package com.qualatro.braintransplant.compat;

import com.qualatro.braintransplant.BrainTransplantAddon;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Failure-isolating optional integration for dependencies that may only be present at runtime. */
public final class OptionalCompat {

    public static final String CORPSE = "corpse";
    public static final String ATTRIBUTES_LIB = "attributeslib";
    public static final String NAOYA_ADDON = "naoyaaddon";
    public static final String MECHAMARU_ADDITIONS = "mechamaru_additions";
    public static final String JUST_ENOUGH_BOSSES = "justenoughbosses";
    public static final String AURAS = "cursedfate_auras";
    public static final String CF_BOSSES = "cfbosses";
    public static final String KUSAKABE = "kusakabe_ct";
    public static final String REM = "cf_rezero_rem";

    private static final Logger LOGGER = LoggerFactory.getLogger(BrainTransplantAddon.MOD_ID);
    private static final Map<String, Boolean> LOADED = new ConcurrentHashMap<>();
    private static final Set<String> LOGGED_ERRORS = ConcurrentHashMap.newKeySet();

    private OptionalCompat() {}

    public static boolean active(final String modId) {
        // The first answer is cached, including false, so a ModList that is still null at that
        // moment counts as not loaded from then on.
        return LOADED.computeIfAbsent(modId, id -> ModList.get() != null
                && ModList.get().isLoaded(id));
    }

    /** Run an optional-mod call and contain bytecode/runtime incompatibilities to that call. */
    public static boolean run(final String modId, final Runnable action) {
        if (!active(modId)) return false;
        try {
            action.run();
            // Returns true only when the action completed; false covers both an inactive mod and a
            // caught failure.
            return true;
        } catch (final LinkageError | RuntimeException e) {
            logError(modId, e);
            return false;
        }
    }

    /**
     * Same guard as run, returning fallback on inactivity or failure; fallback may be null.
     */
    public static <T> T call(final String modId, final Supplier<T> action, final T fallback) {
        if (!active(modId)) return fallback;
        try {
            return action.get();
        } catch (final LinkageError | RuntimeException e) {
            logError(modId, e);
            return fallback;
        }
    }

    private static void logError(final String modId, final Throwable error) {
        // The key joins the mod id and the error's string form, so a repeated error is logged
        // once, while a different message from the same mod is logged again.
        if (LOGGED_ERRORS.add(modId + '|' + error)) {
            LOGGER.error("Error in {} code called by Brain Transplant; that call was skipped",
                    modId, error);
        }
    }
}
