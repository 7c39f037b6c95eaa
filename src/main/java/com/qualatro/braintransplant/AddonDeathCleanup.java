/*
 * Replays the death-event listeners of the addon mods whose techniques a player is losing, as if
 * the player had died, so those mods clear their own state. It then puts back effects, health and
 * base-mod variables the replay changed outside those mods. run works out which mods are leaving,
 * skips mods still backed by a held technique, and records per tick which mods were already
 * cleaned, so repeated calls in one tick do not replay twice. Whether a listener or effect belongs
 * to an addon is decided from mod files and class bytes, and the answers are cached in shared
 * concurrent maps for the life of the process.
 */
package com.qualatro.braintransplant;

import com.qualatro.addonpatcher.AddonTechniqueRegistry;
import com.qualatro.braintransplant.compat.AngelHostCompat;
import com.qualatro.braintransplant.compat.TenShadowsHostCompat;
import com.mojang.logging.LogUtils;

import cursedfate.init.CursedfateModMobEffects;
import cursedfate.network.CursedfateModVariables;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventListener;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.language.ModFileScanData;
import net.minecraftforge.forgespi.locating.IModFile;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * Replays the {@code LivingDeathEvent} listeners of the addon mods whose techniques leave a player,
 * then restores the effects, health and variables that replay changed outside those mods.
 */
@Mod.EventBusSubscriber(modid = BrainTransplantAddon.MOD_ID)
public final class AddonDeathCleanup {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String BASE_MOD_ID = "cursedfate";
    /**
     * Searched for in class-file bytes; the trailing slash means only internal names inside that
     * package match, so a name such as com/qualatro/... does not.
     */
    private static final byte[] BASE_PACKAGE =
            "cursedfate/".getBytes(StandardCharsets.US_ASCII);

    /**
     * Caches keyed by class name, by mod file, and by class name to its file; Optional.empty
     * records a class found in no file, since a ConcurrentHashMap cannot hold null values.
     */
    private static final Map<String, Boolean> ADDON_CLASS = new ConcurrentHashMap<>();
    private static final Map<IModFile, Boolean> ADDON_FILE = new ConcurrentHashMap<>();
    private static final Map<String, Optional<IModFile>> CLASS_FILE = new ConcurrentHashMap<>();
    /** Per player, the addon mods already cleaned during the current tick. */
    private static final Map<UUID, CleanedThisTick> CLEANED = new ConcurrentHashMap<>();
    /**
     * Stays -1 while the bus id cannot be read, so every call to busId tries the reflection again
     * until it succeeds.
     */
    private static int busId = -1;

    /** The addon mods cleaned during one tick, plus the fact that all of them were. */
    private static final class CleanedThisTick {
        /**
         * The world time when this record was made; a record from any other tick is replaced
         * rather than reused.
         */
        private final long tick;
        private final Set<String> mods = new HashSet<>();
        /** Mods left out of an every-addon run because a technique of theirs was still held. */
        private final Set<String> everyAddonSkipped = new HashSet<>();
        private boolean everyAddon;

        private CleanedThisTick(long tick) {
            this.tick = tick;
        }

        /**
         * For example, with mods {a}, everyAddon set and everyAddonSkipped {b}: a is cleaned, b is
         * not, and any other mod c counts as cleaned.
         */
        private boolean isCleaned(String modId) {
            return mods.contains(modId) || (everyAddon && !everyAddonSkipped.contains(modId));
        }
    }

    private AddonDeathCleanup() {
    }

    /** Drops a player out of the per-tick record when they leave. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Runs at the lowest priority, after other listeners of the same event.
        CLEANED.remove(event.getEntity().m_20148_());
    }

    /** Whether the technique is registered by an addon. */
    public static boolean isAddonTechnique(String technique) {
        // A null or empty name is never an addon technique; otherwise any name the registry knows
        // counts.
        return technique != null && !technique.isEmpty()
                && AddonTechniqueRegistry.find(technique) != null;
    }

    /**
     * Returns false for an empty collection.
     */
    public static boolean anyAddonTechnique(Collection<String> techniques) {
        for (String technique : techniques) {
            if (isAddonTechnique(technique)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cleans up after the given techniques leave the player; it returns early when no affected
     * addon remains, when the bus id is unavailable, or when every affected mod was already
     * cleaned this tick.
     */
    public static void run(ServerPlayer player, Collection<String> leavingTechniques) {
        // The mods behind what is actually leaving, and not themselves behind something that stays.
        Set<String> leavingModIds = new HashSet<>();
        // A leaving addon technique with no registered owner: every addon's cleanup runs instead.
        boolean unknownOwner = false;
        for (String technique : leavingTechniques) {
            if (!isAddonTechnique(technique)) {
                continue;
            }
            String modId = AddonTechniqueRegistry.find(technique).addonModId();
            if (modId == null || modId.isEmpty()) {
                unknownOwner = true;
            } else {
                leavingModIds.add(modId);
            }
        }
        // The returned set is mutable and is also changed below, when it becomes part of the
        // skipped set.
        Set<String> kept = keptAddonModIds(player, leavingTechniques);
        leavingModIds.removeAll(kept);
        if (leavingModIds.isEmpty() && !unknownOwner) {
            return;
        }
        int bus = busId();
        if (bus < 0) {
            return;
        }
        long tick = player.m_9236_().m_46467_();
        // Reuses this tick's record or starts a new one, so the per-tick history resets as soon as
        // the world time moves on.
        CleanedThisTick cleaned = CLEANED.compute(player.m_20148_(),
                (id, previous) -> previous == null || previous.tick != tick
                        ? new CleanedThisTick(tick) : previous);
        // An unknown owner triggers an every-addon run only once per tick; a second one falls
        // through to the normal path with whatever named mods it has.
        boolean everyAddon = unknownOwner && !cleaned.everyAddon;
        // Mods left out of an every-addon run: those already cleaned this tick and those still held.
        Set<String> skipped = new HashSet<>();
        if (everyAddon) {
            // Kept mods already cleaned this tick are not marked as exempt, because their cleanup
            // has already run.
            kept.removeAll(cleaned.mods);
            skipped.addAll(cleaned.mods);
            skipped.addAll(kept);
            cleaned.everyAddon = true;
            cleaned.everyAddonSkipped.addAll(kept);
        } else {
            // Drops mods already cleaned, whether by name or by an earlier every-addon run that
            // did not exempt them.
            leavingModIds.removeIf(cleaned::isCleaned);
            if (leavingModIds.isEmpty()) {
                return;
            }
            cleaned.mods.addAll(leavingModIds);
            // Cleaned now, so no longer exempt from a later every-addon run.
            cleaned.everyAddonSkipped.removeAll(leavingModIds);
        }

        // These host hooks run before the replay, under the same rule the replay uses to choose
        // mods.
        if (everyAddon ? !skipped.contains(AngelHostCompat.MOD_ID)
                : leavingModIds.contains(AngelHostCompat.MOD_ID)) {
            AngelHostCompat.endTrumpetLock(player);
        }
        if (everyAddon ? !skipped.contains(TenShadowsHostCompat.MOD_ID)
                : leavingModIds.contains(TenShadowsHostCompat.MOD_ID)) {
            TenShadowsHostCompat.leaveInnateDomain(player);
        }

        // Recorded before the replay and restored after it.
        float health = player.m_21223_();
        CursedfateModVariables.PlayerVariables pvBefore = player
                .getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        boolean maximumOutputBefore = pvBefore != null && pvBefore.MaximumOutput;
        // Recorded whole, rather than only which effects were present.
        Map<MobEffect, CompoundTag> effectsBefore = new HashMap<>();
        // Each effect is saved as a full tag, so a later change in amplifier or duration is
        // detected, not just removal.
        for (MobEffectInstance effect : player.m_21220_()) {
            effectsBefore.put(effect.m_19544_(), effect.m_19555_(new CompoundTag()));
        }
        try {
            // A fresh death event for the player, built with a damage source taken from the
            // player's own damage sources.
            LivingDeathEvent event = new LivingDeathEvent(player, player.m_269291_().m_269264_());
            // Listeners are read from the main event bus by its id, so the replay reaches only
            // what is registered there.
            for (IEventListener listener : event.getListenerList().getListeners(bus)) {
                // Priority markers are listeners too; only addon listeners of the affected mods run.
                if (listener instanceof EventPriority || !isAddonListener(listener)) {
                    continue;
                }
                // In an every-addon run a listener runs unless its mod is skipped; otherwise it
                // runs only if its mod is leaving.
                if (everyAddon ? isListenerOf(listener, skipped)
                        : !isListenerOf(listener, leavingModIds)) {
                    continue;
                }
                // Cleared before each listener so a cancel made by one listener is not seen by the
                // next.
                event.setCanceled(false);
                try {
                    listener.invoke(event);
                } catch (RuntimeException | LinkageError e) {
                    // One mod failing must not stop the others' cleanup.
                    LOGGER.error("Addon death cleanup failed in {}", listener, e);
                }
            }
        } finally {
            // Effects the replay added are removed.
            for (MobEffectInstance effect : new ArrayList<>(player.m_21220_())) {
                if (!effectsBefore.containsKey(effect.m_19544_())) {
                    player.m_21195_(effect.m_19544_());
                }
            }
            // Puts back any effect the cleanup changed -- removed, weakened, or replaced.
            for (Map.Entry<MobEffect, CompoundTag> before : effectsBefore.entrySet()) {
                // An effect of a mod whose cleanup ran keeps that cleanup's result.
                if (ownedByCleanedMod(before.getKey(), everyAddon, leavingModIds, skipped)) {
                    continue;
                }
                MobEffectInstance now = player.m_21124_(before.getKey());
                // An effect whose saved tag still equals its current tag was untouched and is left
                // as is.
                if (now != null && before.getValue().equals(now.m_19555_(new CompoundTag()))) {
                    continue;
                }
                if (now != null) {
                    // The changed effect is removed first so the saved version replaces it instead
                    // of being merged with it.
                    player.m_21195_(before.getKey());
                }
                // If the saved tag yields no instance, the effect stays removed.
                MobEffectInstance restored = MobEffectInstance.m_19560_(before.getValue());
                if (restored != null) {
                    player.m_7292_(restored);
                }
            }
            // Health is written back only when the first check on the player passes and the value
            // moved during the replay.
            if (player.m_6084_() && player.m_21223_() != health) {
                player.m_21153_(health);
            }

            CursedfateModVariables.PlayerVariables pv = player
                    .getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
            if (pv != null) {
                boolean changed = false;
                // The variable is set again when the player still carries the simple-domain effect
                // but the replay turned the flag off.
                if (!pv.SimpleDomain && player.m_21023_(CursedfateModMobEffects.SIMPLE_DOMAIN.get())) {
                    pv.SimpleDomain = true;
                    changed = true;
                }
                // Maximum output comes back only while a technique that owns it is still held.
                if (maximumOutputBefore && !pv.MaximumOutput && heldOwnerRemains(player, leavingTechniques)) {
                    pv.MaximumOutput = true;
                    changed = true;
                }
                // Variables are synced once, and only when one of them was set back.
                if (changed) {
                    pv.syncPlayerVariables(player);
                }
            }
        }
    }

    /** Whether the effect belongs to a mod whose cleanup ran in this replay. */
    private static boolean ownedByCleanedMod(MobEffect effect, boolean everyAddon,
            Set<String> leavingModIds, Set<String> skipped) {
        // An effect missing from the registry has no owner, so it is restored like any other.
        ResourceLocation key = ForgeRegistries.MOB_EFFECTS.getKey(effect);
        if (key == null) {
            return false;
        }
        String modId = key.m_135827_();
        if (!everyAddon) {
            return leavingModIds.contains(modId);
        }
        if (skipped.contains(modId)) {
            return false;
        }
        // In an every-addon run, an effect is the cleanup's result when its namespace is not
        // skipped and its mod file is an addon file.
        IModFileInfo fileInfo = ModList.get().getModFileById(modId);
        return fileInfo != null
                && ADDON_FILE.computeIfAbsent(fileInfo.getFile(), AddonDeathCleanup::isAddonFile);
    }

    private static boolean heldOwnerRemains(ServerPlayer player, Collection<String> leavingTechniques) {
        // True when any owner of maximum output is not among the leaving techniques; no owners
        // means false.
        for (String owner : MaximumOutputScope.getOwners(player)) {
            if (!leavingTechniques.contains(owner)) {
                return true;
            }
        }
        return false;
    }

    /** The addon mods behind the techniques the player still holds apart from the leaving ones. */
    private static Set<String> keptAddonModIds(ServerPlayer player, Collection<String> leavingTechniques) {
        Set<String> kept = new HashSet<>();
        // Owners with a null or empty mod id are left out, so they never shield a mod from
        // cleanup.
        for (String technique : BrainTransplantPlayerState.heldTechniques(player)) {
            if (!leavingTechniques.contains(technique) && isAddonTechnique(technique)) {
                String modId = AddonTechniqueRegistry.find(technique).addonModId();
                if (modId != null && !modId.isEmpty()) {
                    kept.add(modId);
                }
            }
        }
        return kept;
    }

    private static int busId() {
        if (busId < 0) {
            try {
                // Reads the private field holding the bus id through reflection; any failure
                // leaves the id at -1.
                Field field = MinecraftForge.EVENT_BUS.getClass().getDeclaredField("busID");
                field.setAccessible(true);
                busId = field.getInt(MinecraftForge.EVENT_BUS);
            } catch (ReflectiveOperationException | RuntimeException e) {
                busId = -1;
            }
        }
        return busId;
    }

    private static boolean isAddonListener(IEventListener listener) {
        // Listeners whose description gives no class name are never treated as addon listeners.
        String className = listenerClassName(listener.toString());
        return className != null && ADDON_CLASS.computeIfAbsent(className,
                AddonDeathCleanup::isAddonClass);
    }

    /** The declaring class of an ASM listener, read from its description. */
    private static String listenerClassName(String description) {
        // `ASM: class Name ...` or `ASM: Name@method...`.
        if (description == null || !description.startsWith("ASM: ")) {
            return null;
        }
        // The five characters of the prefix are skipped.
        String rest = description.substring(5);
        // For example, "ASM: class com.x.Foo onDeath" gives rest "class com.x.Foo onDeath"; the
        // space after index 6 ends the name, giving com.x.Foo.
        if (rest.startsWith("class ")) {
            int space = rest.indexOf(' ', 6);
            return space > 6 ? rest.substring(6, space) : null;
        }
        // For example, "ASM: com.x.Foo@4f2 onDeath" gives target com.x.Foo@4f2, and the part
        // before @ is com.x.Foo.
        int space = rest.indexOf(' ');
        String target = space > 0 ? rest.substring(0, space) : rest;
        int at = target.indexOf('@');
        return at > 0 ? target.substring(0, at) : null;
    }

    private static boolean isListenerOf(IEventListener listener, Set<String> modIds) {
        String className = listenerClassName(listener.toString());
        IModFile file = className == null ? null : fileOf(className);
        if (file == null) {
            return false;
        }
        // A file holding several mods matches when any of its mod ids is in the set.
        for (IModInfo mod : file.getModInfos()) {
            if (modIds.contains(mod.getModId())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isAddonClass(String className) {
        IModFile file = fileOf(className);
        return file != null && ADDON_FILE.computeIfAbsent(file, AddonDeathCleanup::isAddonFile);
    }

    /** The mod file whose scan data contains this class, cached per class name. */
    private static IModFile fileOf(String className) {
        // A cached Optional means this class was already looked up, including lookups that found
        // no file.
        Optional<IModFile> cached = CLASS_FILE.get(className);
        if (cached != null) {
            return cached.orElse(null);
        }
        IModFile found = null;
        // Scans mod files in list order and takes the first whose scan data lists the class.
        for (IModFileInfo fileInfo : ModList.get().getModFiles()) {
            IModFile file = fileInfo.getFile();
            if (containsClass(file.getScanResult(), className)) {
                found = file;
                break;
            }
        }
        CLASS_FILE.put(className, Optional.ofNullable(found));
        return found;
    }

    private static boolean containsClass(ModFileScanData scan, String className) {
        // A file with no scan data is treated as not containing the class.
        if (scan == null) {
            return false;
        }
        for (ModFileScanData.ClassData data : scan.getClasses()) {
            if (data.clazz().getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /** An addon depends on the host and is not the host; the transplant mod is neither. */
    private static boolean isAddonFile(IModFile file) {
        // A file that contains the base mod or this transplant mod is never an addon, even if it
        // also holds others.
        for (IModInfo mod : file.getModInfos()) {
            String id = mod.getModId();
            if (BASE_MOD_ID.equals(id) || BrainTransplantAddon.MOD_ID.equals(id)) {
                return false;
            }
        }
        // A declared dependency on the base mod.
        for (IModInfo mod : file.getModInfos()) {
            for (IModInfo.ModVersion dependency : mod.getDependencies()) {
                if (BASE_MOD_ID.equals(dependency.getModId())) {
                    return true;
                }
            }
        }
        // Otherwise, any class that references the base package.
        return referencesBaseMod(file.getFilePath());
    }

    /**
     * Handles both an unpacked directory and a jar; any read failure counts as no reference.
     */
    private static boolean referencesBaseMod(Path path) {
        try {
            if (Files.isDirectory(path)) {
                try (Stream<Path> files = Files.walk(path)) {
                    return files.filter(p -> p.toString().endsWith(".class"))
                            .anyMatch(p -> {
                                try {
                                    // An unreadable class file inside a directory is skipped
                                    // rather than failing the whole scan.
                                    return referencesBaseMod(Files.readAllBytes(p));
                                } catch (IOException ex) {
                                    return false;
                                }
                            });
                }
            }
            try (ZipFile zip = new ZipFile(path.toFile())) {
                for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
                    ZipEntry entry = entries.nextElement();
                    if (!entry.getName().endsWith(".class")) {
                        continue;
                    }
                    try (InputStream in = zip.getInputStream(entry)) {
                        if (referencesBaseMod(in.readAllBytes())) {
                            return true;
                        }
                    }
                }
                return false;
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /**
     * Whether the class bytes name the base package, either as the start of a constant-pool UTF-8
     * entry or inside a type descriptor.
     */
    private static boolean referencesBaseMod(byte[] bytes) {
        // Each match of the package bytes is checked; the loop resumes one byte after the last
        // match so overlapping positions are not missed.
        for (int i = indexOf(bytes, 0); i >= 0; i = indexOf(bytes, i + 1)) {
            // CONSTANT_Utf8 tag followed by the two length bytes.
            if (i >= 3 && bytes[i - 3] == 1) {
                return true;
            }
            // 'L' of an object type; before it a descriptor delimiter or a CONSTANT_Utf8 header.
            if (i >= 2 && bytes[i - 1] == 'L') {
                byte before = bytes[i - 2];
                // For example, in "(Lcursedfate/X;)V" the byte before 'L' is '('; a tag four bytes
                // back means the entry starts with "L" followed by the package.
                if (before == '(' || before == ';' || before == ')' || before == '['
                        || (i >= 4 && bytes[i - 4] == 1)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int indexOf(byte[] bytes, int from) {
        // Brute-force search; the bound keeps the inner reads inside the array, and an array
        // shorter than the pattern returns -1 at once.
        outer: for (int i = from; i <= bytes.length - BASE_PACKAGE.length; i++) {
            for (int j = 0; j < BASE_PACKAGE.length; j++) {
                if (bytes[i + j] != BASE_PACKAGE[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
