/*
 * Static client-side store for brain-transplant state, whose query methods combine its fields.
 * Five lock slots are kept as parallel arrays indexed by slot minus one, alongside an unlocked
 * technique and a separate copy-locked technique; getOwningTechnique, isTechniqueLockedAnywhere
 * and borrowsTechnique derive their answers from these. Per-player host and borrowed-technique
 * maps are concurrent and keyed by UUID. LogoutReset clears the output owners, the clicked bind
 * source and both maps on logout, while lock slots, weight, count and the debug flag keep their
 * values.
 */
package com.qualatro.braintransplant;

import com.qualatro.addonpatcher.ClientStableTechnique;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class ClientBrainTransplantState {

    private static String unlockedTechnique = "";
    private static double[] lockedAbilities = new double[BrainTransplantPlayerState.MAX_LOCKED_ABILITIES];
    private static String[] lockedTechniques = new String[BrainTransplantPlayerState.MAX_LOCKED_ABILITIES];
    private static String copyLockedTechnique = "";
    private static int copyCarrierSlot = 0;
    private static int techniqueWeight = 1;
    private static int techniqueCount = 1;
    private static boolean debugOverlayEnabled = false;

    private static Set<String> maximumOutputOwners = Set.of();

    private static double clickedBindAbility = 0;
    private static String clickedBindTechnique = "";

    private static final Map<UUID, String> HOSTS = new ConcurrentHashMap<>();
    private static final Map<UUID, Set<String>> BORROWED = new ConcurrentHashMap<>();

    static {
        // Filling with empty strings keeps every element non-null, which isAbilityLocked relies on
        // because it calls equals on each element.
        Arrays.fill(lockedTechniques, "");
    }

    private ClientBrainTransplantState() {}

    public static String getUnlockedTechnique() { return unlockedTechnique; }
    public static void setUnlockedTechnique(String technique) { unlockedTechnique = technique; }

    public static String getHostOf(UUID playerId) { return HOSTS.getOrDefault(playerId, ""); }
    public static void setHostOf(UUID playerId, String technique) {
        // Null or empty removes the entry, so getHostOf then returns an empty string.
        if (technique == null || technique.isEmpty()) HOSTS.remove(playerId);
        else HOSTS.put(playerId, technique);
    }

    public static boolean otherPlayerBorrows(UUID playerId, String technique) {
        return BORROWED.getOrDefault(playerId, Set.of()).contains(technique);
    }
    public static void setBorrowedBy(UUID playerId, Set<String> techniques) {
        if (techniques == null || techniques.isEmpty()) BORROWED.remove(playerId);
        else BORROWED.put(playerId, Set.copyOf(techniques));
    }

    /**
     * Lock slots are 1-based: slot 1 reads index 0, and a slot outside the array throws.
     */
    public static double getLockedAbility(int lockSlot) { return lockedAbilities[lockSlot - 1]; }
    public static String getLockedTechnique(int lockSlot) { return lockedTechniques[lockSlot - 1]; }
    public static boolean isAbilityLocked(String technique, double abilityId) {
        for (int i = 0; i < lockedAbilities.length; i++)
            if (lockedAbilities[i] == abilityId && lockedTechniques[i].equals(technique)) return true;
        return false;
    }
    /**
     * Stores the given arrays themselves, not copies; isTechniqueLockedInSlots reads slots 1 to 5,
     * so each array needs at least five entries.
     */
    public static void setLockedAbilities(double[] abilities, String[] techniques) {
        lockedAbilities = abilities;
        lockedTechniques = techniques;
    }

    public static String getCopyLockedTechnique() { return copyLockedTechnique; }
    public static void setCopyLockedTechnique(String technique) { copyLockedTechnique = technique; }
    public static int getCopyCarrierSlot() { return copyCarrierSlot; }
    public static void setCopyCarrierSlot(int slot) { copyCarrierSlot = slot; }

    public static boolean isLocalBrainTransplant(Player player) {
        if (player == null || !player.m_7578_()) return false;
        String stable = ClientStableTechnique.get();
        // ClientStableTechnique.get() wins when non-null; the disguise lookup is only the
        // fallback.
        String real = stable != null ? stable : BrainTransplantDisguise.realTechnique(player);
        return BrainTransplantAddon.TECHNIQUE_NAME.equals(real);
    }

    public static boolean borrowsTechnique(Player player, String technique) {
        // True only when isLocalBrainTransplant holds and the technique is in a lock slot, is the
        // unlocked technique or is the copy-locked one.
        return isLocalBrainTransplant(player) && isTechniqueLockedAnywhere(technique);
    }

    public static boolean isTechniqueLockedAnywhere(String technique) {
        return isTechniqueLockedInSlots(technique)
                || technique.equals(copyLockedTechnique);
    }

    public static boolean isTechniqueLockedInSlots(String technique) {
        // The unlocked technique counts as locked here, so it is checked before the five slots.
        if (technique.equals(unlockedTechnique))
            return true;
        for (int i = 1; i <= BrainTransplantPlayerState.MAX_LOCKED_ABILITIES; i++)
            if (technique.equals(getLockedTechnique(i)))
                return true;
        return false;
    }

    public static int getTechniqueWeight() { return techniqueWeight; }
    public static void setTechniqueWeight(int weight) { techniqueWeight = weight; }

    public static int getTechniqueCount() { return techniqueCount; }
    public static void setTechniqueCount(int count) { techniqueCount = count; }

    public static boolean isDebugOverlayEnabled() { return debugOverlayEnabled; }
    public static void setDebugOverlayEnabled(boolean enabled) {
        debugOverlayEnabled = enabled;
    }

    public static Set<String> getMaximumOutputOwners() { return maximumOutputOwners; }
    public static void setMaximumOutputOwners(Collection<String> techniques) {
        // Set.copyOf keeps an unmodifiable copy and throws on a null collection or a null element.
        maximumOutputOwners = Set.copyOf(techniques);
    }

    public static String getOwningTechnique(double abilityId) {
        if (abilityId == 0.0)
            return "";

        // Abilities 113-118 belong to no technique
        if (abilityId >= 113.0 && abilityId <= 118.0)
            return "";

        for (int i = 1; i <= BrainTransplantPlayerState.MAX_LOCKED_ABILITIES; i++)
            if (getLockedAbility(i) == abilityId)
                return getLockedTechnique(i);

        // The first matching slot wins; for example, if slot 3 holds 42.0 with technique X,
        // getOwningTechnique(42.0) returns X, and an ability in no slot falls back to the unlocked
        // technique.
        return getUnlockedTechnique();
    }

    public static void setClickedBindSource(double abilityId, String technique) {
        clickedBindAbility = abilityId;
        clickedBindTechnique = technique == null ? "" : technique;
    }

    public static String getClickedBindSource(double abilityId) {
        // An id of 0 never matches, so setClickedBindSource(0.0, ...) clears the stored source.
        return abilityId != 0 && abilityId == clickedBindAbility ? clickedBindTechnique : "";
    }

    @Mod.EventBusSubscriber(value = Dist.CLIENT, modid = BrainTransplantAddon.MOD_ID)
    public static final class LogoutReset {
        private LogoutReset() {}

        @SubscribeEvent
        public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
            ClientBrainTransplantState.setMaximumOutputOwners(List.of());
            ClientBrainTransplantState.setClickedBindSource(0.0, "");
            HOSTS.clear();
            BORROWED.clear();
        }
    }
}
