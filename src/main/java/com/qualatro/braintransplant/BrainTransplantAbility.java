/*
 * Performs the Hijack ability: it finds the nearest body in reach and in front of the player from
 * up to three sources, refuses some techniques, removes the body and moves the player into its
 * place. It then switches the player's technique in three stages tied to addon ability presses.
 * acquireTechnique presses off the outgoing technique's addon outputs and toggles. completeAcquire
 * runs after the first press, and finishAcquire runs after the second. Each stage re-reads the
 * stored technique so that a stale switch stops. A callback passed through the stages applies the
 * projection style and the disguise only once the switch has landed.
 */
package com.qualatro.braintransplant;

import com.qualatro.addonpatcher.AddonAbilityCastTranslator;
import com.qualatro.braintransplant.compat.CorpseForgeCompat;
import com.qualatro.braintransplant.compat.OptionalCompat;
import com.qualatro.braintransplant.compat.ProjectionSorceryCompat;
import com.qualatro.braintransplant.compat.ProjectionSorceryStyle;

import cursedfate.network.CursedfateModVariables;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.Vec3;

public final class BrainTransplantAbility {

    /**
     * Reach in blocks for a body; isPossessionCandidate squares it and findNearest also uses it to
     * widen the search box.
     */
    public static final double MAX_POSSESSION_RANGE = 4.0D;
    private static final double FACING_DOT_THRESHOLD = 0.5D;

    private BrainTransplantAbility() {
    }

    public static void use(ServerPlayer player) {
        ServerLevel world = player.m_284548_();
        // When the "corpse" compat is active, this mod's own corpse entities are not searched, so
        // only the CorpseForge and boss sources remain.
        boolean corpseModActive = OptionalCompat.active(OptionalCompat.CORPSE);
        BrainTransplantCorpseEntity techniqueCorpse = corpseModActive ? null
                : findNearest(world, player, BrainTransplantCorpseEntity.class, c -> true);
        Entity cfCorpse = OptionalCompat.call(OptionalCompat.CORPSE,
                () -> CorpseForgeCompat.findNearestTechniqueCorpse(world, player), null);
        Entity bossCorpse = BossCorpses.findNearest(world, player);

        // Take whichever body is closest to the player.
        Entity corpse = null;
        String unlockedTechnique = null;
        double bestDist = Double.MAX_VALUE;
        // Each source is compared by m_20280_ with a strict less-than, so a tie keeps the earlier
        // source: technique corpse first, then CorpseForge, then boss. Each winner also sets the
        // technique from its own source.
        if (techniqueCorpse != null) {
            double d = techniqueCorpse.m_20280_(player);
            if (d < bestDist) {
                bestDist = d;
                corpse = techniqueCorpse;
                unlockedTechnique = techniqueCorpse.getTechnique();
            }
        }
        if (cfCorpse != null) {
            double d = cfCorpse.m_20280_(player);
            if (d < bestDist) {
                bestDist = d;
                corpse = cfCorpse;
                unlockedTechnique = CorpseForgeCompat.getStoredTechnique(cfCorpse);
            }
        }
        if (bossCorpse != null) {
            double d = bossCorpse.m_20280_(player);
            if (d < bestDist) {
                bestDist = d;
                corpse = bossCorpse;
                unlockedTechnique = BossCorpses.techniqueOf(bossCorpse);
            }
        }

        if (corpse == null) {
            player.m_5661_(Component.m_237113_("There is no body to hijack into."), true);
            return;
        }

        if (HeavenlyRestrictionHost.TECHNIQUE.equals(unlockedTechnique)) {
            player.m_5661_(Component.m_237113_("You cannot hijack a body with Heavenly Restriction."), true);
            return;
        }

        if ("AuraMonster".equals(unlockedTechnique)) {
            player.m_5661_(Component.m_237113_("You cannot hijack a body marked with Return by Death."), true);
            return;
        }

        // A Limitless host is refused when its weight would overload the player, unless they already hold Limitless.
        boolean alreadyLimitless = "LimitLess".equals(BrainTransplantPlayerState.getUnlockedTechnique(player));
        if ("LimitLess".equals(unlockedTechnique)
                && !alreadyLimitless
                && !BrainTransplantPlayerState.canHostWithoutOverweight(player, unlockedTechnique)) {
            player.m_5661_(Component.m_237113_("Your technique weight is too high to take over a Limitless host."), true);
            return;
        }

        // Position and rotation are read before the body is removed at the m_146870_ call, which
        // comes further down.
        double x = corpse.m_20185_();
        double y = corpse.m_20186_();
        double z = corpse.m_20189_();
        float yaw = corpse.m_146908_();
        float pitch = corpse.m_146909_();

        UUID disguiseUuid = null;
        String disguiseName = null;
        // -1 stays as the value when no model layers are known, which is the case for boss
        // corpses.
        int disguiseModelLayers = -1;
        if (corpse instanceof BrainTransplantCorpseEntity playerCorpse) {
            disguiseUuid = playerCorpse.getOwnerId();
            disguiseName = playerCorpse.getOwnerName();
            // Only the low 8 bits of the customization value are kept, for example 0x1FF becomes
            // 0xFF.
            disguiseModelLayers = playerCorpse.getModelCustomization() & 0xFF;
        } else if (corpse == cfCorpse) {
            disguiseUuid = OptionalCompat.call(OptionalCompat.CORPSE, () -> CorpseForgeCompat.getOwnerUuid(cfCorpse), null);
            disguiseName = CorpseForgeCompat.getOwnerName(cfCorpse);
            disguiseModelLayers = OptionalCompat.call(OptionalCompat.CORPSE,
                    () -> CorpseForgeCompat.getModelCustomization(cfCorpse), -1);
        }

        ProjectionSorceryStyle projectionStyle = null;
        // The style is only looked up for ProjectionSorcery hosts and only when the naoyaaddon
        // compat is active; otherwise it stays null and the callback skips it.
        if (OptionalCompat.active(OptionalCompat.NAOYA_ADDON) && ProjectionSorceryCompat.TECHNIQUE_NAME.equals(unlockedTechnique)) {
            if (corpse == bossCorpse) {
                projectionStyle = BossCorpses.projectionStyleOf(bossCorpse);
            } else if (corpse instanceof BrainTransplantCorpseEntity c) {
                projectionStyle = c.getProjectionStyle();
            } else if (corpse == cfCorpse) {
                projectionStyle = CorpseForgeCompat.getStoredProjectionStyle(corpse);
            }
        }

        // Hand the CorpseForge corpse's loot to the player before the body is removed.
        if (corpse == cfCorpse) {
            // Loot is moved before removal because the body is gone after the next line.
            OptionalCompat.run(OptionalCompat.CORPSE, () -> CorpseForgeCompat.lootInto(player, cfCorpse));
        }
        corpse.m_146870_();

        // Moves the player to the body's exact position and facing.
        player.m_8999_(world, x, y, z, yaw, pitch);
        world.m_6263_(null, x, y, z, BrainTransplantSounds.ACTIVATE.get(), SoundSource.PLAYERS, 1.0F, 1.0F);

        HijackCooldown.start(player);
        final ProjectionSorceryStyle applyProjectionStyle = projectionStyle;
        final String hijackedTechnique = unlockedTechnique; // gates the disguise for empty-technique corpses
        final UUID disguiseUuidFinal = disguiseUuid;
        final String disguiseNameFinal = disguiseName;
        final int disguiseModelLayersFinal = disguiseModelLayers;
        // The lambda only runs if the switch completes, or at once when the technique is
        // unchanged, so disguise and style never land on a half-finished switch.
        acquireTechnique(player, unlockedTechnique, () -> {
            if (applyProjectionStyle != null) {
                OptionalCompat.run(OptionalCompat.NAOYA_ADDON,
                        () -> ProjectionSorceryCompat.applyStyle(player, applyProjectionStyle));
            }
            // The gamerule is read when the callback runs, not when the ability was used, so a
            // change made in between still counts.
            boolean gameruleOn = world.m_46469_().m_46207_(ModGameRules.HARDCORE_POSSESSION);
            if (disguiseUuidFinal != null && gameruleOn && hijackedTechnique != null && !hijackedTechnique.isEmpty()) {
                HardcorePossessionDisguise.apply(player, disguiseUuidFinal, disguiseNameFinal, disguiseModelLayersFinal);
            } else if (BrainTransplantPlayerState.getDisguisedAsUuid(player) != null) {
                // No disguise this time: drop one left over from an earlier hijack.
                HardcorePossessionDisguise.clear(player);
            }
        });
    }

    /**
     * The callback here never applies a disguise and only clears a leftover one. A caller gets a
     * plain technique switch with no new body identity.
     */
    public static void acquireTechnique(ServerPlayer player, String unlockedTechnique) {
        acquireTechnique(player, unlockedTechnique, () -> {
            if (BrainTransplantPlayerState.getDisguisedAsUuid(player) != null) {
                HardcorePossessionDisguise.clear(player);
            }
        });
    }

    /**
     * Switches the player to {@code unlockedTechnique}. The outgoing technique's addon maximum outputs
     * and addon toggles are pressed off now; the technique itself changes in {@link #completeAcquire}
     * after the addon ability press returns. {@code afterwards} runs once the switch has gone through,
     * or straight away if the technique is unchanged.
     */
    public static void acquireTechnique(ServerPlayer player, String unlockedTechnique, Runnable afterwards) {
        // If the stored technique already matches, nothing is pressed off; the client is resynced
        // and the callback runs at once.
        String techniqueBefore = BrainTransplantPlayerState.getUnlockedTechnique(player);
        if (techniqueBefore.equals(unlockedTechnique)) {
            BrainTransplantPlayerState.resyncToClient(player);
            afterwards.run();
            return;
        }
        // End any ability cast translation still running under the outgoing technique.
        AddonAbilityCastTranslator.endTranslation(player);
        // While the Mechamaru hotbar swap is active, addon outputs and toggles are left alone here.
        if (!MechamaruHotbarSwap.isActive(player)) {
            // Press off addon maximum outputs whose owners aren't locked.
            MaximumOutputScope.pressOffAddonMaximumOutputs(
                    player, MaximumOutputScope.ownersNotLocked(player));
            // Turn off the outgoing technique's addon toggle abilities; locked abilities are passed along.
            if (!techniqueBefore.isEmpty()) {
                // Snapshots are taken before the toggle pass so that locked slots and menu
                // abilities are left on.
                double[] lockedIds = lockedAbilityIds(player);
                double[] menuIds = BrainTransplantPlayerState.getUnlockedMenuAbilityIds(player);
                player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars ->
                        SecondaryTechniqueAbilities.toggleOffAddonTogglesOf(player, vars, techniqueBefore, menuIds, lockedIds));
            }
        }
        // The rest of the switch is deferred until the addon ability press finishes, so the
        // toggles pressed off above take effect first.
        AddonAbilityPress.thenRun(player, () -> completeAcquire(player, unlockedTechnique, afterwards));
    }

    /**
     * Locked ability slots 1 to 5 are copied into array indices 0 to 4, in slot order.
     */
    private static double[] lockedAbilityIds(ServerPlayer player) {
        double[] locked = new double[BrainTransplantPlayerState.MAX_LOCKED_ABILITIES];
        for (int i = 1; i <= BrainTransplantPlayerState.MAX_LOCKED_ABILITIES; i++) locked[i - 1] = BrainTransplantPlayerState.getLockedAbility(player, i);
        return locked;
    }

    /**
     * Runs after the press opened by {@link #acquireTechnique}. Leaves the Mechamaru puppet, switches off
     * maximum outputs, closes the player's own domain and the copied toggle, turns off the outgoing
     * technique's toggles, and finishes the switch after the next addon ability press.
     */
    private static void completeAcquire(ServerPlayer player, String unlockedTechnique, Runnable afterwards) {
        // The technique is read again because it may have changed while the press was pending; if
        // it already equals the target, the switch is treated as done.
        String previousTechnique = BrainTransplantPlayerState.getUnlockedTechnique(player);
        if (previousTechnique.equals(unlockedTechnique)) {
            BrainTransplantPlayerState.resyncToClient(player);
            afterwards.run();
            return;
        }
        AddonAbilityCastTranslator.endTranslation(player);
        if (MechamaruHotbarSwap.isActive(player)) {
            MechamaruHotbarSwap.onExitPuppet(player);
        }
        MaximumOutputScope.switchOffUnlessOwnerLocked(player);
        HostDomain.closeOwnDomain(player);

        // Note whether the copied addon is on the hotbar before its toggle is switched off.
        boolean copiedAddonLeaves = CopyHotbarBinding.copiedAddonOnHotbar(player);
        CopyHotbarBinding.switchOffCopiedToggle(player);

        if (!previousTechnique.isEmpty()) {
            CursedfateModVariables.PlayerVariables pv = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY,
                    null).orElse(null);
            if (pv != null) {
                SecondaryTechniqueAbilities.toggleOffTogglesOf(player, pv, previousTechnique,
                        BrainTransplantPlayerState.getUnlockedMenuAbilityIds(player), lockedAbilityIds(player));
            }
        }

        // Finish the switch after the next addon ability press.
        AddonAbilityPress.thenRun(player, () -> {
            if (finishAcquire(player, previousTechnique, unlockedTechnique, copiedAddonLeaves)) {
                afterwards.run();
            }
        });
    }

    /**
     * Returns false when the state moved on since completeAcquire, and then the caller's callback
     * is skipped. It returns true after the technique has been set and mastery restored.
     */
    private static boolean finishAcquire(ServerPlayer player, String previousTechnique, String unlockedTechnique, boolean copiedAddonLeaves) {
        // Only finish if the technique hasn't changed in between and the real technique is still BrainTransplant.
        if (!previousTechnique.equals(BrainTransplantPlayerState.getUnlockedTechnique(player))
                || !BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(player))) {
            return false;
        }
        // Mastery is settled before it is saved below, so the stored values include it.
        DamageMastery.settle(player);

        // Save the outgoing host's mastery so a rehijack into the same technique resumes it.
        if (!previousTechnique.isEmpty()) {
            player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .ifPresent(vars -> BrainTransplantPlayerState.saveMastery(player, previousTechnique,
                            vars.InnateMastery, vars.InnateXPReworked));
        }

        // The insertion-ordered set lists the techniques whose addon state is cleaned up. The
        // target technique and the techniques returned by lockedTechniques are removed, so they
        // survive the switch.
        Set<String> leaving = new LinkedHashSet<>();
        leaving.add(previousTechnique);
        if (copiedAddonLeaves) {
            // The copied addon on the hotbar leaves as well.
            leaving.add(BrainTransplantPlayerState.getLockedAbilityTechnique(player, BrainTransplantPlayerState.COPY_LOCK_SLOT));
        } else {
            // A technique still held as the active copy is not cleaned up.
            leaving.remove(BrainTransplantPlayerState.getActiveCopyTechnique(player));
        }
        leaving.remove(unlockedTechnique);
        leaving.removeAll(BrainTransplantPlayerState.lockedTechniques(player, 0));
        AddonDeathCleanup.run(player, leaving);

        CopyHotbarBinding.restoreCopyIdentity(player);

        if (!previousTechnique.isEmpty()) {
            // Clear the outgoing technique's hotbar binds.
            double[] lockedSnapshot = lockedAbilityIds(player);
            double[] menuSnapshot = BrainTransplantPlayerState.getUnlockedMenuAbilityIds(player);
            player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
                // Bindings are cleared twice, once matched by the technique name and once by the
                // menu ability ids, then once more for the technique's addon abilities. The
                // pending bind is dropped and vars are synced a single time at the end.
                SecondaryTechniqueAbilities.clearHotbarBindings(vars, player, previousTechnique, previousTechnique, lockedSnapshot);
                SecondaryTechniqueAbilities.clearHotbarBindings(vars, player, previousTechnique, menuSnapshot, lockedSnapshot);
                SecondaryTechniqueAbilities.clearHotbarBindingsForAddonTechnique(vars, previousTechnique, lockedSnapshot);
                SecondaryTechniqueAbilities.clearPendingBind(vars);
                vars.syncPlayerVariables(player);
            });
        }

        // Switching to an empty technique resets mastery and XP to zero instead of restoring saved
        // values.
        if (unlockedTechnique.isEmpty()) {
            BrainTransplantPlayerState.setUnlockedTechnique(player, "");
            CopyHotbarBinding.refreshCopyIdentityForHost(player);
            CopyHotbarBinding.dropCopyIfNotOwned(player);
            player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
                vars.InnateMastery = 0;
                vars.InnateXPReworked = 0;
                vars.syncPlayerVariables(player);
            });
            SecondaryMenuLogic.populate(player);
            return true;
        }

        // Restore the saved mastery for the new technique.
        double resumeMastery = BrainTransplantPlayerState.getSavedMastery(player, unlockedTechnique);
        double resumeXp = BrainTransplantPlayerState.getSavedMasteryXp(player, unlockedTechnique);
        BrainTransplantPlayerState.setUnlockedTechnique(player, unlockedTechnique);
        CopyHotbarBinding.refreshCopyIdentityForHost(player);
        CopyHotbarBinding.dropCopyIfNotOwned(player);
        player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
            vars.InnateMastery = resumeMastery;
            vars.InnateXPReworked = resumeXp;
            vars.syncPlayerVariables(player);
        });
        SecondaryMenuLogic.populate(player);
        return true;
    }

    /**
     * Two tests apply. The squared distance must be at most 16 (4 squared), and the body must lie
     * in front of the player.
     */
    public static boolean isPossessionCandidate(ServerPlayer player, Entity corpse) {
        if (player.m_20280_(corpse) > MAX_POSSESSION_RANGE * MAX_POSSESSION_RANGE) {
            return false;
        }
        Vec3 toCorpse = corpse.m_20182_().m_82546_(player.m_146892_());
        // A near-zero vector cannot be normalized, so a body at the player's own position counts
        // as in view.
        if (toCorpse.m_82556_() < 1.0E-6D) {
            return true;
        }
        // With a unit view vector, a dot of at least 0.5 means within about 60 degrees of straight
        // ahead. A body dead ahead gives 1 and passes, while one at 90 degrees gives 0 and fails.
        return player.m_20154_().m_82526_(toCorpse.m_82541_()) >= FACING_DOT_THRESHOLD;
    }

    /**
     * Returns null when no entity of the type passes both the filter and isPossessionCandidate.
     * Ties keep the first one in list order.
     */
    private static <T extends Entity> T findNearest(ServerLevel world, ServerPlayer player, Class<T> type, Predicate<T> ownVariantFilter) {
        List<T> candidates = world.m_142425_(
                EntityTypeTest.m_156916_(type),
                player.m_20191_().m_82400_(MAX_POSSESSION_RANGE),
                c -> ownVariantFilter.test(c) && isPossessionCandidate(player, c));
        T best = null;
        double bestDist = Double.MAX_VALUE;
        for (T candidate : candidates) {
            double dist = candidate.m_20280_(player);
            if (dist < bestDist) {
                bestDist = dist;
                best = candidate;
            }
        }
        return best;
    }
}
