/*
 * Gathers the ProjectionSorcery checks and actions the Brain Transplant addon relies on. Entity
 * checks map Naoya and Naobito mobs to a ProjectionSorceryStyle. applyStyle and readStyle convert
 * between that enum and the two boolean flags kept in the naoya addon's player variables. Maximum
 * output is resolved per side: the client reads the mirrored owner set in
 * ClientBrainTransplantState, and the server asks MaximumOutputScope. Server-side presses go
 * through runAsProjection, which nests the action inside the cast translator and brackets it with
 * an applyAs/restore pair on MaximumOutputScope.
 */
package com.qualatro.braintransplant.compat;

import com.bless.naoyaaddon.entity.NaobitoEntity;
import com.bless.naoyaaddon.entity.NaoyaEntity;
import com.bless.naoyaaddon.network.PlayerVars;
import com.bless.naoyaaddon.skills.DashSkills;
import com.qualatro.addonpatcher.AbilitySlotData;
import com.qualatro.addonpatcher.AddonAbilityCastTranslator;
import com.qualatro.addonpatcher.AddonMaximumOutputScanner;
import com.qualatro.addonpatcher.AddonTechniqueRegistry;
import com.qualatro.addonpatcher.ClientStableTechnique;
import com.qualatro.addonpatcher.ClientTechniqueRegistry;
import com.qualatro.addonpatcher.TechniqueEntry;
import com.qualatro.braintransplant.BossCorpses;
import com.qualatro.braintransplant.BrainTransplantAddon;
import com.qualatro.braintransplant.BrainTransplantDisguise;
import com.qualatro.braintransplant.ClientBrainTransplantState;
import com.qualatro.braintransplant.CopyHotbarBinding;
import com.qualatro.braintransplant.MaximumOutputScope;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

/**
 * ProjectionSorcery knowledge shared by the Brain Transplant addon: projection entities, the
 * per-player projection style, outside-technique detection and maximum-output handling.
 */
public final class ProjectionSorceryCompat {
    /**
     * Compared against Cursed Fate technique names and registry entries, and passed as the owner
     * name to MaximumOutputScope and to the cast translator.
     */
    public static final String TECHNIQUE_NAME = "ProjectionSorcery";

    private ProjectionSorceryCompat() {
    }

    /** Whether the entity is a Naoya or Naobito projection entity. */
    public static boolean isProjectionSorceryEntity(Entity entity) {
        return entity instanceof NaoyaEntity || entity instanceof NaobitoEntity;
    }

    /** A Naoya or Naobito body that BossCorpses keeps as a corpse. */
    public static boolean isTrackedBody(Entity entity) {
        return isProjectionSorceryEntity(entity) && BossCorpses.isCorpse(entity);
    }

    /** Which ProjectionSorcery guise an entity carries, or null. */
    public static ProjectionSorceryStyle projectionStyleOf(Entity entity) {
        if (entity instanceof NaoyaEntity) return ProjectionSorceryStyle.NAOYA;
        if (entity instanceof NaobitoEntity) return ProjectionSorceryStyle.NAOBITO;
        return null;
    }

    /**
     * Copies the texture of the projection mob 'from' onto 'to'. Same-class pairs only.
     * @return whether the pair was a matching pair of projection entities.
     */
    public static boolean copyAppearance(Mob from, Mob to) {
        // Pattern matching requires both mobs to be the same projection class. A Naoya/Naobito mix
        // falls through both branches and returns false without touching either texture.
        if (from instanceof NaoyaEntity source && to instanceof NaoyaEntity target) {
            target.setTexture(source.getTexture());
            return true;
        }
        if (from instanceof NaobitoEntity source && to instanceof NaobitoEntity target) {
            target.setTexture(source.getTexture());
            return true;
        }
        return false;
    }

    /**
     * Sets the player's Naobito/Jarona projection style flags for the given style, syncing only
     * when something changed.
     */
    public static void applyStyle(ServerPlayer player, ProjectionSorceryStyle style) {
        // Only NAOBITO sets the Naobito flag; NAOYA, JARONA and LEGACY_NOT_NAOBITO all clear it.
        boolean naobitoStyle = style.naobitoStyle();
        // When the player has no naoya addon capability, the lambda never runs and the call does
        // nothing.
        player.getCapability(PlayerVars.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(pv -> {
            // Styles without a Jarona reading keep the player's current Jarona flag.
            boolean jaronaStyle = style.keepsJarona() ? pv.JaronaProjectionStyle : style.jaronaStyle();
            // Comparing before writing means a repeated call with the same style sends no sync.
            // For example, applying JARONA to a player already at Naobito false and Jarona true
            // changes nothing.
            if (pv.NaobitoProjectionStyle != naobitoStyle || pv.JaronaProjectionStyle != jaronaStyle) {
                pv.NaobitoProjectionStyle = naobitoStyle;
                pv.JaronaProjectionStyle = jaronaStyle;
                pv.syncPlayerVariables(player);
            }
        });
    }

    /**
     * Whether the player is a Brain Transplant user whose current technique is not
     * ProjectionSorcery. On the client only the local player is checked, using the stable
     * technique mirror when available.
     */
    public static boolean isBrainTransplantOutsideProjection(Entity entity) {
        // Entities that are not players never count as outside projection.
        if (!(entity instanceof Player player)) return false;
        CursedfateModVariables.PlayerVariables pv = player
                .getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        // A player whose stored technique already reads ProjectionSorcery is inside it, so the
        // result is false before any side check.
        if (pv == null || TECHNIQUE_NAME.equals(pv.Technique)) return false;
        // On the server the stored technique may be a disguise, so the real one comes from
        // BrainTransplantDisguise rather than from the capability.
        if (!player.m_9236_().m_5776_()) {
            return BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player));
        }
        // On the client only the local player can return true.
        if (!player.m_7578_()) return false;
        String stable = ClientStableTechnique.get();
        // Falls back to the raw stored technique while the stable mirror has no value.
        return BrainTransplantAddon.TECHNIQUE_NAME.equals(stable != null ? stable : pv.Technique);
    }

    /** Whether ProjectionSorcery currently owns maximum output on this side. */
    public static boolean ownsMaximumOutput(Player player) {
        // Both sides key ownership by TECHNIQUE_NAME: the client checks a mirrored owner set, and
        // the server checks the live scope.
        return player.m_9236_().m_5776_()
                ? ClientBrainTransplantState.getMaximumOutputOwners().contains(TECHNIQUE_NAME)
                : MaximumOutputScope.isOwnedBy(player, TECHNIQUE_NAME);
    }

    /** Whether a ProjectionSorcery maximum-output ability is bound to any hotbar slot. */
    public static boolean hasMaximumOutputBound(Player player) {
        CursedfateModVariables.PlayerVariables pv = player
                .getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv == null) return false;
        // Returns at the first qualifying slot. A slot bound to another technique's maximum-output
        // ability, or to a ProjectionSorcery ability that is not maximum output, does not count.
        for (int slot = 1; slot <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS; slot++) {
            double abilityId = CopyHotbarBinding.readSlot(pv, slot);
            // Ids with no registry entry give null and are skipped.
            TechniqueEntry entry = AddonTechniqueRegistry.findByVirtualId(abilityId);
            if (entry != null && TECHNIQUE_NAME.equals(entry.technique())
                    && AddonMaximumOutputScanner.isMaximumOutputVirtualId(abilityId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Client side: resolves a virtual ProjectionSorcery ability id to its native id. Any other
     * id or technique is returned unchanged.
     */
    public static double nativeIdOnClient(double abilityId) {
        // Uses the client registry, so the lookup follows the client's view of the virtual id
        // ranges.
        TechniqueEntry entry = ClientTechniqueRegistry.findByVirtualId(abilityId);
        if (entry == null || !TECHNIQUE_NAME.equals(entry.technique())) return abilityId;
        // The slot index is the id's offset from the entry's virtual base. For example, with a
        // base of 1000, id 1003 reads slots()[3].
        AbilitySlotData slot = entry.slots()[(int) abilityId - entry.virtualIdBase()];
        // An empty slot returns the virtual id unchanged rather than failing.
        return slot == null ? abilityId : slot.nativeId();
    }

    /**
     * Runs an action translated to ProjectionSorcery through
     * {@link AddonAbilityCastTranslator#runTranslated}, with the maximum-output scope applied
     * as ProjectionSorcery for its duration.
     */
    public static boolean runAsProjection(ServerPlayer player, Runnable action) {
        // The boolean result is whatever runTranslated returns, because the action itself reports
        // nothing.
        return AddonAbilityCastTranslator.runTranslated(player, TECHNIQUE_NAME, () -> {
            // The scope is applied within the translated callback, so it covers the action while
            // the translation is in effect.
            MaximumOutputScope.applyAs(player, TECHNIQUE_NAME);
            try {
                action.run();
                // Outside a translated tick the addon's own hotbar sync is skipped for a holder
                // (ProjectionSorceryMaximumOutputMixin), so a switch-off here unlights the Maximum
                // Output slots that a translated tick lit.
                if (!DashSkills.isMaxOutputActive(player)) unlightMaximumOutputSlots(player);
            } finally {
                // Restoring in finally means an exception from the action cannot leave
                // ProjectionSorcery owning maximum output.
                MaximumOutputScope.restore(player);
            }
        });
    }

    private static void unlightMaximumOutputSlots(ServerPlayer player) {
        CursedfateModVariables.PlayerVariables pv = player
                .getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv == null) return;
        for (int slot = 1; slot <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS; slot++) {
            if (isMaximumOutputAbility(CopyHotbarBinding.readSlot(pv, slot))) MaximumOutputScope.unlightSlot(pv, slot);
        }
        pv.syncPlayerVariables(player);
    }

    /** Whether an ability id is a ProjectionSorcery maximum-output ability. */
    public static boolean isMaximumOutputAbility(double abilityId) {
        // Uses the server registry, unlike nativeIdOnClient. It is the same test
        // hasMaximumOutputBound applies to each slot.
        TechniqueEntry entry = AddonTechniqueRegistry.findByVirtualId(abilityId);
        return entry != null && TECHNIQUE_NAME.equals(entry.technique())
                && AddonMaximumOutputScanner.isMaximumOutputVirtualId(abilityId);
    }

    /** Toggles the projection maximum output on the player, server side. */
    public static boolean pressMaximumOutput(ServerPlayer player) {
        // The current state is read and flipped inside the projection scope, so each press
        // alternates on and off.
        return runAsProjection(player, () ->
                DashSkills.setMaxOutputActive(player, !DashSkills.isMaxOutputActive(player)));
    }

    /** Switches the projection maximum output off without toggling. */
    public static boolean switchOffMaximumOutput(ServerPlayer player) {
        // Unlike pressMaximumOutput, calling this while already off leaves it off.
        return runAsProjection(player, () -> DashSkills.setMaxOutputActive(player, false));
    }

    /** Reads the player's projection style from the Naobito/Jarona flags, or null. */
    public static ProjectionSorceryStyle readStyle(Player player) {
        // Both flags pass through of, so a stored true/true pair reads as NAOBITO and
        // LEGACY_NOT_NAOBITO never comes from here. The result is null only when the capability is
        // absent.
        return player.getCapability(PlayerVars.PLAYER_VARIABLES_CAPABILITY, null)
                .map(cap -> ProjectionSorceryStyle.of(
                        cap.NaobitoProjectionStyle,
                        cap.JaronaProjectionStyle))
                .orElse(null);
    }
}
