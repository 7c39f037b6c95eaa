/*
 * Keeps a Brain Transplant player's Maximum Output flag tied to the set of techniques that own it,
 * so one technique's cast cannot use or switch off another technique's Max Output. applyAs and
 * restore bracket a cast: applyAs pushes a per-player frame and, when the casting technique is not
 * an owner, hides the flag and sets a disguise marker in persistent data; restore pops that frame,
 * records any ownership change the cast made and puts the flag back. Owners persist as a string
 * list under the player's persisted tag, and every change is sent to the client, whose copy drives
 * the hotbar highlight helpers. The switch-off, repair and bind-exclusivity methods keep toggled
 * slots, the flag and the owner set consistent. The nested subscribers open and close brackets
 * each tick and lift leftovers at tick start.
 */
package com.qualatro.braintransplant;

import com.qualatro.addonpatcher.AddonAbilityCastTranslator;
import com.qualatro.addonpatcher.AddonMaximumOutputScanner;
import com.qualatro.addonpatcher.AddonTechniqueRegistry;
import com.qualatro.addonpatcher.ClientTechniqueRegistry;
import com.qualatro.addonpatcher.TechniqueEntry;
import com.qualatro.braintransplant.compat.OptionalCompat;
import com.qualatro.braintransplant.compat.ProjectionSorceryCompat;
import com.qualatro.braintransplant.compat.RemHostCompat;
import com.qualatro.braintransplant.network.BrainTransplantNetwork;
import com.qualatro.braintransplant.network.MaximumOutputOwnerPacket;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.AbilityCooldownSetProcedure;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

public final class MaximumOutputScope {
    /**
     * Marker in the entity's persistent data while the flag is hidden from a non-owning cast;
     * isMidSuppression reports it only together with the flag being off.
     */
    private static final String DISGUISED_KEY = "cursedfate_brain_transplant_maxoutput_disguised";
    private static final String OWNER_KEY = "cursedfate_brain_transplant_maxoutput_owner";
    /**
     * Current owner list key; OWNER_KEY is an older single-owner key that readOwners still merges
     * in and writeOwners always deletes, so the first write moves a legacy owner into the list.
     */
    private static final String OWNERS_KEY = "cursedfate_brain_transplant_maxoutput_owners";
    /**
     * Cooldown handed to the cooldown procedure when turnOffSlot switches off a lit native Max
     * Output slot.
     */
    private static final double NATIVE_OFF_COOLDOWN = 80.0;
    private static final String PROJECTION_SORCERY = "ProjectionSorcery";

    /**
     * One open apply scope: liftedOuter records that this scope removed an enclosing scope's
     * disguise and must put it back on restore; castingTechnique is the technique resolved at
     * apply time, reused by restore so both ends agree even if the cast changes what resolution
     * would return.
     */
    private record Frame(boolean liftedOuter, String castingTechnique) {}

    /**
     * Per-player LIFO stack of open scopes keyed by UUID, pushed in applyAs and polled in
     * popFrame; it is emptied at the start of every tick and removed on logout, switchOff and
     * forceClear, so scopes never carry across ticks.
     */
    private static final Map<UUID, ArrayDeque<Frame>> FRAMES = new HashMap<>();

    private MaximumOutputScope() {}

    /**
     * Resolves the casting technique from the player's state; applyAs with an explicit technique
     * skips that resolution.
     */
    public static void apply(Entity entity) { applyAs(entity, null); }

    public static void applyAs(Entity entity, String technique) {
        // Only server players are tracked; for other entities no frame is pushed, and restore
        // likewise returns at once, so the pair stays balanced.
        if (!(entity instanceof ServerPlayer player)) return;
        CursedfateModVariables.PlayerVariables pv = entity
                .getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
        // The stack is created on first use and kept afterwards.
        var frames = FRAMES.computeIfAbsent(player.m_20148_(), id -> new ArrayDeque<>());

        boolean liftedOuter = false;
        // A marker present on entry means an enclosing scope, or a leftover, hid the flag; it is
        // lifted so this scope starts from the real state, and liftedOuter is true only when an
        // outer frame is open to re-disguise later.
        if (entity.getPersistentData().m_128471_(DISGUISED_KEY)) {
            entity.getPersistentData().m_128473_(DISGUISED_KEY);
            liftedOuter = !frames.isEmpty();
            if (pv != null) {
                pv.MaximumOutput = true;
                // Syncing only for a leftover marker (empty stack) keeps the client from seeing a
                // flip that the nested restore reverses.
                if (!liftedOuter) pv.syncPlayerVariables(entity);
            }
        }

        // Players whose real technique is not BrainTransplant still get a frame with an empty
        // technique so restore pops the matching entry, but they never claim or suppress
        // ownership.
        boolean brainTransplant = pv != null
                && BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(entity));
        String t = !brainTransplant ? ""
                : technique != null ? technique : resolveCastingTechnique(player, pv);
        // The frame is pushed before any early return below, so every applyAs leaves exactly one
        // frame for its restore.
        frames.push(new Frame(liftedOuter, t));

        // No ownership work while the flag is off: a cast that turns it on is credited as owner by
        // restore instead.
        if (!brainTransplant || !pv.MaximumOutput || t.isEmpty()) return;
        Set<String> owners = getOwners(player);
        // With no owners the caster claims Max Output, e.g. owners {} and a cast by A give {A}. If
        // owners are {A} and B casts, the flag is hidden for B's cast and the marker set, without
        // a sync, since restore undoes it.
        if (owners.isEmpty()) {
            addOwner(player, t);
        } else if (!owners.contains(t)) {
            pv.MaximumOutput = false;
            entity.getPersistentData().m_128379_(DISGUISED_KEY, true);
        }
    }

    public static void restore(Entity entity) {
        if (!(entity instanceof ServerPlayer player)) return;
        // Pops the frame pushed by the matching apply; with no frame the technique is resolved now
        // and no outer scope is re-disguised.
        Frame frame = popFrame(player);
        boolean outerSuppressed = frame != null && frame.liftedOuter();
        CursedfateModVariables.PlayerVariables pv = entity
                .getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
        if (pv == null) return;
        String technique = frame != null ? frame.castingTechnique() : resolveCastingTechnique(player, pv);
        // Marker set means this scope hid the flag from a non-owner. If the cast turned Max Output
        // on anyway, the caster joins the owners (owners {A} plus B switching it on gives {A, B});
        // otherwise the flag simply reappears for the existing owners.
        if (entity.getPersistentData().m_128471_(DISGUISED_KEY)) {
            entity.getPersistentData().m_128473_(DISGUISED_KEY);
            if (pv.MaximumOutput) {
                addOwner(player, technique);
            } else {
                pv.MaximumOutput = true;
            }
            pv.syncPlayerVariables(entity);
        } else if (pv.MaximumOutput) {
            if (!hasOwners(player)) {
                addOwner(player, technique);
            }
        } else if (technique.isEmpty()) {
            clearOwners(player);
        } else {
            removeOwner(player, technique);
            if (hasOwners(player)) {
                pv.MaximumOutput = true;
                pv.syncPlayerVariables(entity);
            }
        }
        // Puts back the disguise lifted in applyAs so the enclosing scope keeps seeing the flag
        // off until its own restore; this runs after the ownership changes so the inner cast's
        // result is recorded first.
        if (outerSuppressed && pv.MaximumOutput) {
            pv.MaximumOutput = false;
            entity.getPersistentData().m_128379_(DISGUISED_KEY, true);
        }
    }

    /** Reconciles Max Output ownership around a Rem oni-mode tick. */
    public static void afterRemOniTick(ServerPlayer player, CursedfateModVariables.PlayerVariables pv,
            String remTechnique, boolean maximumOutputBefore, boolean oniActive) {
        // Read without the pruning in getOwners, so Rem's ownership is still visible here right
        // after Oni mode ends.
        boolean ownedByRem = readOwners(player).contains(remTechnique);
        if (player.getPersistentData().m_128471_(DISGUISED_KEY)) {
            // Mid-suppression: keep the flag as it was before the tick and only drop Rem's
            // ownership once Oni mode has ended.
            pv.MaximumOutput = maximumOutputBefore;
            if (!oniActive && ownedByRem) {
                removeOwner(player, remTechnique);
                if (!hasOwners(player)) player.getPersistentData().m_128473_(DISGUISED_KEY);
            }
            return;
        }
        // Outside suppression, Oni mode with the flag on makes Rem an owner; once Oni ends,
        // releasing Rem sets the flag to whether any other owner is left.
        if (oniActive && pv.MaximumOutput) {
            addOwner(player, remTechnique);
        } else if (!oniActive && ownedByRem) {
            releaseOwner(player, pv, remTechnique);
        }
    }

    /** Ends Rem's Oni mode and releases Rem's Max Output ownership, keeping other ownership intact. */
    public static void endRemOniMode(ServerPlayer player) {
        String remTechnique = RemHostCompat.techniqueName();
        // When RemHostCompat.endOniMode returns false nothing else changes; without capability
        // data the owner is still removed, just with no flag to adjust.
        if (!RemHostCompat.endOniMode(player, RemHostCompat.ONI_ENDED_COOLDOWN_SECONDS)) return;
        if (!readOwners(player).contains(remTechnique)) return;
        CursedfateModVariables.PlayerVariables pv = player
                .getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
        if (pv == null) {
            removeOwner(player, remTechnique);
        } else {
            releaseOwner(player, pv, remTechnique);
        }
    }

    /** Removes one owner and lights {@code MaximumOutput} only if still held. */
    private static void releaseOwner(ServerPlayer player, CursedfateModVariables.PlayerVariables pv,
            String technique) {
        removeOwner(player, technique);
        boolean stillOn = hasOwners(player);
        // Syncing only on an actual flip keeps a release from sending a redundant update.
        if (pv.MaximumOutput != stillOn) {
            pv.MaximumOutput = stillOn;
            pv.syncPlayerVariables(player);
        }
    }

    private static Frame popFrame(Player player) {
        var frames = FRAMES.get(player.m_20148_());
        // ArrayDeque.poll returns null on an empty stack, which restore treats as an unbracketed
        // call.
        return frames == null ? null : frames.poll();
    }

    /** Utility clear: lifts a stuck disguise, else brings the native flag and the owners back in line. */
    public static void clearIfStuck(ServerPlayer player) {
        CursedfateModVariables.PlayerVariables pv = player
                .getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
        if (pv == null) return;
        // The marker is read before hasOwners, which may itself prune a stale Rem owner and sync
        // that change.
        boolean midSuppression = player.getPersistentData().m_128471_(DISGUISED_KEY);
        boolean hasOwner = hasOwners(player);
        // Under suppression the flag is set to whether anyone owns Max Output, ending the disguise
        // in one step.
        if (midSuppression) {
            player.getPersistentData().m_128473_(DISGUISED_KEY);
            pv.MaximumOutput = hasOwner;
            pv.syncPlayerVariables(player);
            return;
        }

        if (pv.MaximumOutput != hasOwner) {
            if (pv.MaximumOutput) {
                // Flag on without any owner: switch it off.
                pv.MaximumOutput = false;
                pv.syncPlayerVariables(player);
            } else {
                // Owners recorded while the flag is off: drop them.
                clearOwners(player);
            }
        }
    }

    /** Switches off Max Output for a technique that owns it, when the ability is a Max Output one. */
    public static void switchOffIfOwnedBy(ServerPlayer player, String technique, double abilityId) {
        // Native and addon Max Output ids both qualify; ownership is checked last, so a non-owner
        // technique changes nothing.
        if (technique == null || technique.isEmpty()) return;
        if (!isMaximumOutputAbility(abilityId)) return;
        if (!getOwners(player).contains(technique)) return;
        switchOffOwners(player, Set.of(technique));
    }

    public static void switchOffUnlessOwnerLocked(ServerPlayer player) {
        // Owners with a locked Max Output ability are spared. If every owner is locked nothing
        // happens; with no owners at all the empty set reaches switchOffOwners, no owner remains
        // there, and a full switchOff runs.
        Set<String> toSwitchOff = ownersNotLocked(player);
        if (toSwitchOff.isEmpty() && hasOwners(player)) return;
        switchOffOwners(player, toSwitchOff);
    }

    public static Set<String> ownersNotLocked(ServerPlayer player) {
        // Follows getOwners' stored order so callers see owners in insertion order.
        Set<String> notLocked = new LinkedHashSet<>();
        for (String owner : getOwners(player)) {
            if (!ownerMaximumOutputLocked(player, owner)) {
                notLocked.add(owner);
            }
        }
        return notLocked;
    }

    /** Queues a press of each owned addon technique's Max Output slot; Rem and Projection Sorcery switch off directly. */
    public static void pressOffAddonMaximumOutputs(ServerPlayer player, Set<String> techniques) {
        CursedfateModVariables.PlayerVariables pv = player
                .getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
        if (pv == null) return;
        // The owner snapshot is taken once, so ending Rem's Oni mode inside the loop does not
        // change which later techniques are handled.
        Set<String> owners = getOwners(player);
        String remTechnique = RemHostCompat.techniqueName();
        for (String technique : techniques) {
            if (technique == null || technique.isEmpty() || !owners.contains(technique)) continue;
            if (technique.equals(remTechnique)) {
                endRemOniMode(player);
            } else if (PROJECTION_SORCERY.equals(technique)) {
                // Projection Sorcery is switched off through OptionalCompat with the given mod id
                // rather than by calling the compat class directly.
                OptionalCompat.run(OptionalCompat.NAOYA_ADDON,
                        () -> ProjectionSorceryCompat.switchOffMaximumOutput(player));
            } else if (AddonTechniqueRegistry.find(technique) != null) {
                // Scans slots 1 to 22 for a slot whose untranslated ability number is one of this
                // technique's Max Output virtual ids and queues a press there; break means only
                // the first matching slot is pressed.
                for (int slot = 1; slot <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS; slot++) {
                    double id = AddonAbilityCastTranslator.peekUntranslatedAbilityNum(player, pv, slot);
                    TechniqueEntry entry = AddonTechniqueRegistry.findByVirtualId(id);
                    if (entry != null && technique.equals(entry.technique())
                            && AddonMaximumOutputScanner.isMaximumOutputVirtualId(id)) {
                        AddonAbilityPress.queue(player, slot, id);
                        break;
                    }
                }
            }
        }
    }

    private static boolean ownerMaximumOutputLocked(ServerPlayer player, String owner) {
        // A technique counts as locked when one of lock slots 1 to 5 holds it together with a
        // native or addon Max Output ability.
        for (int lockSlot = 1; lockSlot <= BrainTransplantPlayerState.MAX_LOCKED_ABILITIES; lockSlot++) {
            String lockTechnique = BrainTransplantPlayerState.getLockedAbilityTechnique(player, lockSlot);
            if (owner.equals(lockTechnique)
                    && isMaximumOutputAbility(BrainTransplantPlayerState.getLockedAbility(player, lockSlot))) {
                return true;
            }
        }
        return false;
    }

    private static void switchOffOwners(ServerPlayer player, Set<String> techniques) {
        // getOwners returns a fresh set built by readOwners, so removeAll does not touch stored
        // owners until setOwners writes them.
        Set<String> remaining = getOwners(player);
        remaining.removeAll(techniques);
        // When no owner would remain the whole flag goes off through switchOff, which also puts
        // lit slots on cooldown.
        if (remaining.isEmpty()) {
            switchOff(player);
            return;
        }
        CursedfateModVariables.PlayerVariables pv = player
                .getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
        if (pv == null) {
            setOwners(player, remaining);
            return;
        }
        boolean changed = false;
        // Only lit native Max Output slots whose slot owner is being switched off get the cooldown
        // and unlight; slots of remaining owners stay lit.
        for (int slot = 1; slot <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS; slot++) {
            if (isMaximumOutputAbilityId(SecondaryTechniqueAbilities.toggledAbilityIn(pv, slot))
                    && techniques.contains(slotOwner(player, pv, slot))) {
                turnOffSlot(player, pv, slot);
                changed = true;
            }
        }
        setOwners(player, remaining);
        // Remaining owners still hold Max Output, so the flag is forced back on unless a disguise
        // is hiding it for a cast in progress.
        if (!pv.MaximumOutput && !player.getPersistentData().m_128471_(DISGUISED_KEY)) {
            pv.MaximumOutput = true;
            changed = true;
        }
        if (changed) {
            pv.syncPlayerVariables(player);
        }
    }

    /** Switches every Max Output off, putting lit slots on cooldown if it was on, and clears all owners. */
    public static void switchOff(ServerPlayer player) {
        CursedfateModVariables.PlayerVariables pv = player
                .getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
        // Open frames are dropped first so a later restore in the same tick finds no frame and
        // re-disguises nothing.
        FRAMES.remove(player.m_20148_());
        if (pv == null) return;
        // A hidden flag counts as on, so slots lit during suppression still get their cooldown.
        boolean wasOn = pv.MaximumOutput
                || player.getPersistentData().m_128471_(DISGUISED_KEY);
        boolean changed = wasOn;
        player.getPersistentData().m_128473_(DISGUISED_KEY);
        pv.MaximumOutput = false;
        for (int slot = 1; slot <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS; slot++) {
            if (isMaximumOutputAbilityId(SecondaryTechniqueAbilities.toggledAbilityIn(pv, slot))) {
                // The cooldown applies only if Max Output was on; a lit slot with the flag already
                // off is just unlit.
                if (wasOn) {
                    turnOffSlot(player, pv, slot);
                } else {
                    unlightSlot(pv, slot);
                }
                changed = true;
            }
        }
        clearOwners(player);
        if (changed) pv.syncPlayerVariables(player);
    }

    /** fully clears all Maximum Output */
    public static void forceClear(ServerPlayer player) {
        CursedfateModVariables.PlayerVariables pv = player
                .getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
        FRAMES.remove(player.m_20148_());
        if (pv == null) return;
        // Unlike switchOff this leaves slot toggles and cooldowns alone and resets only the flag,
        // marker and owners; when none of the three is set it returns without syncing.
        boolean stuckOn = pv.MaximumOutput;
        boolean staleDisguise = player.getPersistentData().m_128471_(DISGUISED_KEY);
        boolean staleOwner = hasOwners(player);
        if (!stuckOn && !staleDisguise && !staleOwner) return;
        pv.MaximumOutput = false;
        player.getPersistentData().m_128473_(DISGUISED_KEY);
        clearOwners(player);
        pv.syncPlayerVariables(player);
    }

    /** If theres a mismatch, clear it */
    public static void repairToggleMismatch(ServerPlayer player) {
        CursedfateModVariables.PlayerVariables pv = player
                .getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
        if (pv == null) return;
        // Collects native Max Output slots whose toggle is lit, reading each slot through its
        // binding.
        List<Integer> toggledOnSlots = new ArrayList<>();
        for (int slot = 1; slot <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS; slot++) {
            double abilityId = CopyHotbarBinding.readSlot(pv, slot);
            if (isMaximumOutputAbilityId(abilityId) && isSlotToggled(pv, slot)) {
                toggledOnSlots.add(slot);
            }
        }
        boolean buttonOn = !toggledOnSlots.isEmpty();
        Set<String> owners = getOwners(player);
        Set<String> addonOwners = new LinkedHashSet<>();
        for (String owner : owners) {
            if (AddonTechniqueRegistry.find(owner) != null) addonOwners.add(owner);
        }
        // Natively owned: the flag is on and at least one owner is not an addon technique.
        boolean nativeOwned = pv.MaximumOutput && addonOwners.size() < owners.size();
        // A lit native button must match native ownership. Example: flag on, owners {A} with A not
        // a registered addon technique, no lit slot: buttonOn false, nativeOwned true, so the
        // repair runs; kept is the empty addon subset and the flag goes off. Owners made only of
        // addon techniques with no lit slot match and change nothing.
        if (buttonOn == nativeOwned) return;
        for (int slot : toggledOnSlots) {
            unlightSlot(pv, slot);
        }
        // Addon owners survive only if the flag was on; the flag then reflects whether any
        // survived, and the marker is dropped.
        Set<String> kept = pv.MaximumOutput ? addonOwners : Set.of();
        setOwners(player, kept);
        pv.MaximumOutput = !kept.isEmpty();
        player.getPersistentData().m_128473_(DISGUISED_KEY);
        pv.syncPlayerVariables(player);
    }

    private static boolean isSlotToggled(CursedfateModVariables.PlayerVariables pv, int slot) {
        try {
            // Field names are built from the slot number; a slot without such a field reads as not
            // toggled.
            return (boolean) pv.getClass().getField("toggledability" + slot).get(pv);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    private static void turnOffSlot(ServerPlayer player, CursedfateModVariables.PlayerVariables pv, int slot) {
        double heldSlot = pv.AbilityNumHeld;
        // AbilityNumHeld is pointed at the slot only for the cooldown call and put back in the
        // finally block, so the player's held slot is unchanged afterwards even if the procedure
        // throws.
        pv.AbilityNumHeld = slot;
        try {
            AbilityCooldownSetProcedure.execute(player.m_9236_(), player, NATIVE_OFF_COOLDOWN);
        } finally {
            pv.AbilityNumHeld = heldSlot;
        }
        unlightSlot(pv, slot);
    }

    public static void unlightSlot(CursedfateModVariables.PlayerVariables pv, int slot) {
        try {
            // The two fields are reset in separate try blocks so a missing toggle field does not
            // stop the toggle number from being zeroed.
            pv.getClass().getField("toggledability" + slot).set(pv, false);
        } catch (ReflectiveOperationException ignored) {
        }
        try {
            pv.getClass().getField("AbilityToggleNum" + slot).set(pv, 0.0);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    /** Client-side: only slots whose technique owns Max Output keep their highlight. */
    public static boolean allowsHighlight(Entity entity, int slot) {
        // Non-players, missing data and out-of-range slots default to highlighted, leaving normal
        // rendering in place.
        if (!(entity instanceof Player player)) return true;
        CursedfateModVariables.PlayerVariables pv = entity
                .getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
        if (pv == null || slot < 1 || slot > HotbarPhysicalSlots.SLOTS.length) return true;
        Set<String> owners = ClientBrainTransplantState.getMaximumOutputOwners();
        // With no owners the local Brain Transplant player gets no Max Output highlight, while
        // other players keep theirs.
        if (owners.isEmpty()) {
            return !ClientBrainTransplantState.isLocalBrainTransplant(player);
        }
        // Uses the client owner set and the client slot resolver, which maps the slot through the
        // current preset.
        return owners.contains(slotOwner(pv, slot));
    }

    /** Client-side: also shows an owned Max Output slot as toggled while MaximumOutput is on. */
    public static boolean showsToggled(Entity entity, int slot, boolean toggled) {
        // An already toggled slot, or a player who is not the local Brain Transplant player,
        // passes through unchanged; only an untoggled slot can be shown as toggled here.
        if (toggled || !(entity instanceof Player player)
                || !ClientBrainTransplantState.isLocalBrainTransplant(player)) {
            return toggled;
        }
        CursedfateModVariables.PlayerVariables pv = entity
                .getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
        if (pv == null || !pv.MaximumOutput
                || slot < 1 || slot > HotbarPhysicalSlots.SLOTS.length) return false;
        Set<String> owners = ClientBrainTransplantState.getMaximumOutputOwners();
        // The slot must belong to an owner and hold a native or addon Max Output ability to show
        // as toggled.
        return owners.contains(slotOwner(pv, slot))
                && isClientMaximumOutputAbility(slotAbility(pv, slot));
    }

    private static double slotAbility(CursedfateModVariables.PlayerVariables pv, int slot) {
        // SLOTS rows are indexed from zero by the one-based slot, and the column follows
        // PresetSwich.
        return CopyHotbarBinding.readSlot(pv,
                HotbarPhysicalSlots.SLOTS[slot - 1][pv.PresetSwich ? 1 : 0]);
    }

    private static String slotOwner(CursedfateModVariables.PlayerVariables pv, int slot) {
        int physicalSlot = HotbarPhysicalSlots.SLOTS[slot - 1][pv.PresetSwich ? 1 : 0];
        int copyCarrierSlot = ClientBrainTransplantState.getCopyCarrierSlot();
        // A slot carrying a copy reports the copy's locked technique instead of the technique its
        // ability id maps to; a carrier slot of 0 means no copy.
        if (copyCarrierSlot != 0 && copyCarrierSlot == physicalSlot) {
            return ClientBrainTransplantState.getCopyLockedTechnique();
        }
        return ClientBrainTransplantState.getOwningTechnique(CopyHotbarBinding.readSlot(pv, physicalSlot));
    }

    private static boolean isClientMaximumOutputAbility(double abilityId) {
        if (isMaximumOutputAbilityId(abilityId)) return true;
        TechniqueEntry entry = ClientTechniqueRegistry.findByVirtualId(abilityId);
        if (entry == null || entry.addonModId() == null) return false;
        // Turns a virtual id back into the addon's raw ability id, which the scanner lists per
        // addon mod. Example: virtualIdBase 1000 and virtual id 1004 give 113 + 1004 - 1000 = 117.
        int rawId = 113 + (int) abilityId
                - entry.virtualIdBase();
        return AddonMaximumOutputScanner.maximumOutputRawIds(entry.addonModId()).contains(rawId);
    }

    public static boolean isMidSuppression(CursedfateModVariables.PlayerVariables pv,
                                           Entity entity) {
        // Requires both the marker and the flag being off; a null entity never counts.
        return entity != null && entity.getPersistentData().m_128471_(DISGUISED_KEY)
                && !pv.MaximumOutput;
    }

    /** True while the technique is a Max Output owner. */
    public static boolean isOwnedBy(Player player, String technique) {
        return getOwners(player).contains(technique);
    }

    /** All owning techniques, order-preserving for a stable owner packet. */
    static Set<String> getOwners(Player player) {
        // Every caller, including hasOwners, addOwner and removeOwner, sees the pruned set; on the
        // client the player is not a ServerPlayer, so nothing is pruned there.
        Set<String> owners = readOwners(player);
        // Drop a stale Rem owner once Oni mode is no longer active.
        String remTechnique = RemHostCompat.techniqueName();
        if (!remTechnique.isEmpty()
                && player instanceof ServerPlayer serverPlayer
                && owners.contains(remTechnique)
                && !RemHostCompat.isOniModeActive(serverPlayer)) {
            owners.remove(remTechnique);
            writeOwners(player, owners);
            syncOwnersToClient(player, owners);
        }
        return owners;
    }

    private static Set<String> readOwners(Player player) {
        CompoundTag tag = persisted(player);
        // LinkedHashSet keeps list order and collapses duplicates; empty strings are skipped.
        Set<String> owners = new LinkedHashSet<>();
        // 8 = string tag type
        ListTag list = tag.m_128437_(OWNERS_KEY, 8);
        for (int i = 0; i < list.size(); i++) {
            String owner = list.m_128778_(i);
            if (!owner.isEmpty()) {
                owners.add(owner);
            }
        }
        // The legacy single-owner key is merged in.
        String legacy = tag.m_128461_(OWNER_KEY);
        // Example: list ["A"] with legacy owner "B" reads as {A, B}; a legacy owner already in the
        // list adds nothing.
        if (!legacy.isEmpty()) {
            owners.add(legacy);
        }
        return owners;
    }

    private static boolean hasOwners(Player player) {
        return !getOwners(player).isEmpty();
    }

    private static void setOwners(Player player, Set<String> owners) {
        // The previous set is read before writing so the client is sent owners only when they
        // changed; writing an identical set sends nothing.
        Set<String> previous = readOwners(player);
        writeOwners(player, owners);
        // Re-send only an actual owner change so the client's got the latest.
        if (!owners.equals(previous)) {
            syncOwnersToClient(player, owners);
        }
    }

    private static void writeOwners(Player player, Set<String> owners) {
        CompoundTag tag = persisted(player);
        // The legacy key is removed on every write so its owner is not merged back in after being
        // dropped from the list.
        tag.m_128473_(OWNER_KEY);
        // An empty set removes the list key rather than storing an empty list, and readOwners then
        // finds no entries.
        if (owners.isEmpty()) {
            tag.m_128473_(OWNERS_KEY);
            return;
        }
        ListTag list = new ListTag();
        for (String owner : owners) {
            list.add(StringTag.m_129297_(owner));
        }
        tag.m_128365_(OWNERS_KEY, list);
    }

    private static void addOwner(Player player, String technique) {
        // Null or empty techniques are never recorded, so an unresolved cast cannot become an
        // owner; a technique already present causes no write.
        if (technique == null || technique.isEmpty()) return;
        Set<String> owners = getOwners(player);
        if (owners.add(technique)) {
            setOwners(player, owners);
        }
    }

    private static void removeOwner(Player player, String technique) {
        Set<String> owners = getOwners(player);
        if (owners.remove(technique)) {
            setOwners(player, owners);
        }
    }

    private static void clearOwners(Player player) {
        // Checking first means clearing an empty set neither writes nor syncs.
        if (hasOwners(player)) {
            setOwners(player, Set.of());
        }
    }

    private static CompoundTag persisted(Player player) {
        CompoundTag root = player.getPersistentData();
        CompoundTag tag = root.m_128469_(Player.PERSISTED_NBT_TAG);
        // The sub-tag is stored into the root only when the root lacks it, so writes through the
        // returned tag end up in the player's data.
        if (!root.m_128441_(Player.PERSISTED_NBT_TAG)) {
            root.m_128365_(Player.PERSISTED_NBT_TAG, tag);
        }
        return tag;
    }

    private static void syncOwnersToClient(Player player, Set<String> owners) {
        if (player instanceof ServerPlayer serverPlayer) {
            BrainTransplantNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> serverPlayer),
                    new MaximumOutputOwnerPacket(List.copyOf(owners)));
        }
    }

    private static String resolveCastingTechnique(Player player, CursedfateModVariables.PlayerVariables pv) {
        String active = AddonAbilityCastTranslator.getActiveTechnique(player.m_20148_());
        // A translated addon cast reports its own technique; otherwise the technique comes from
        // the cast ability id.
        if (active != null && !active.isEmpty() && AddonAbilityCastTranslator.isTranslatedCast(player)) {
            return active;
        }
        return owningTechnique(player, pv);
    }

    // Ability ids that more than one technique puts on the hotbar.
    private static final Set<Double> KNOWN_HOTBAR_COLLISION_IDS = Set.of(
            5.0
    );

    public static boolean isKnownHotbarCollisionId(double abilityId) {
        return KNOWN_HOTBAR_COLLISION_IDS.contains(abilityId);
    }

    /**
     * Native ability ids treated as Max Output; 5.0 is also in the collision set, so slots holding
     * it are resolved through their source tag.
     */
    private static final Set<Double> MAXIMUM_OUTPUT_ABILITY_IDS = Set.of(
            5.0,
            91.0,
            99.0
    );

    public static boolean isMaximumOutputAbilityId(double abilityId) {
        return MAXIMUM_OUTPUT_ABILITY_IDS.contains(abilityId);
    }

    public static boolean isMaximumOutputAbility(double abilityId) {
        return isMaximumOutputAbilityId(abilityId)
                || AddonMaximumOutputScanner.isMaximumOutputVirtualId(abilityId);
    }

    /**
     * Projection Sorcery and Rem's technique may hold Max Output next to other owners; an empty
     * Rem name is never matched.
     */
    public static boolean runsAlongsideOtherMaximumOutputs(String technique) {
        return PROJECTION_SORCERY.equals(technique)
                || (!technique.isEmpty() && technique.equals(RemHostCompat.techniqueName()));
    }

    private static boolean isOneAtATimeMaximumOutputAbility(double abilityId) {
        // Native Max Output ids are always exclusive; an addon id is exclusive only when it is a
        // Max Output virtual id of a registered technique that does not run alongside others.
        if (isMaximumOutputAbilityId(abilityId)) return true;
        TechniqueEntry entry = AddonTechniqueRegistry.findByVirtualId(abilityId);
        return entry != null
                && !runsAlongsideOtherMaximumOutputs(entry.technique())
                && AddonMaximumOutputScanner.isMaximumOutputVirtualId(abilityId);
    }

    public static boolean tagsSourceTechnique(double abilityId) {
        return isKnownHotbarCollisionId(abilityId);
    }

    /** Keeps one-at-a-time Max Output abilities to a single hotbar slot; refuses the bind while one is live. */
    public static boolean enforceHotbarExclusivity(ServerPlayer player,
            CursedfateModVariables.PlayerVariables pv, int boundSlot, double boundAbilityId,
            HotbarSnapshot before, String bindTechnique) {
        // Only one-at-a-time Max Output abilities are restricted.
        if (!isOneAtATimeMaximumOutputAbility(boundAbilityId)) return true;

        // Any exclusive current owner blocks binding another exclusive Max Output, and the
        // snapshot is restored to undo the bind; owners that run alongside others do not block.
        for (String owner : getOwners(player)) {
            if (!runsAlongsideOtherMaximumOutputs(owner)) {
                refuseBind(player, pv, before);
                return false;
            }
        }

        // Refuse without side effects while a blocking occupancy is live, so no live
        // ability is cleared. The clearing runs below once every slot can be released.
        List<Integer> replaced = new ArrayList<>();
        // Walks the pre-bind snapshot, skipping the bound slot, so other slots are judged by what
        // they held before this bind.
        for (int slot = 1; slot <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS; slot++) {
            double previousId = before.abilityNum(slot);
            if (slot == boundSlot || !isOneAtATimeMaximumOutputAbility(previousId)) continue;
            // Another slot with a different exclusive Max Output either is live, which refuses the
            // bind, or is queued for clearing; the same ability in another slot only loses its
            // source tag.
            if (!isSameAbility(player, slot, previousId, boundAbilityId, bindTechnique)) {
                if (isSlotActive(pv, slot)) {
                    refuseBind(player, pv, before);
                    return false;
                }
                replaced.add(slot);
            } else {
                BrainTransplantPlayerState.clearHotbarSlotSourceTechnique(player, slot);
            }
        }

        // Clear the replaced slots and their source tags.
        for (int slot : replaced) {
            SecondaryTechniqueAbilities.clearHotbarSlot(pv, slot);
            BrainTransplantPlayerState.clearHotbarSlotSourceTechnique(player, slot);
        }
        pv.syncPlayerVariables(player);
        return true;
    }

    /** Whether two slot reads are the same ability, tag-aware for the collision ids only. */
    private static boolean isSameAbility(ServerPlayer player, int slot, double previousId,
            double boundAbilityId, String bindTechnique) {
        // Exact double comparison. For the collision id an untagged slot matches any bind and a
        // tagged one only the same technique: id 5 tagged A against a bind for B counts as a
        // different ability.
        if (previousId != boundAbilityId) return false;
        if (!isKnownHotbarCollisionId(boundAbilityId)) return true;
        String tagged = BrainTransplantPlayerState.getHotbarSlotSourceTechnique(player, slot);
        return tagged.isEmpty() || tagged.equals(bindTechnique);
    }

    /** Restores the pre-bind hotbar, then syncs. */
    private static void refuseBind(ServerPlayer player,
            CursedfateModVariables.PlayerVariables pv, HotbarSnapshot before) {
        before.restore(player, pv);
        pv.syncPlayerVariables(player);
    }

    /** Whether a slot is mid-use (live ability toggle or active cooldown). */
    public static boolean isSlotActive(CursedfateModVariables.PlayerVariables pv, int slot) {
        // Fields missing on this data class count as not toggled and zero cooldown.
        Class<?> type = pv.getClass();
        boolean toggled = false;
        double cooldown = 0.0;
        try {
            toggled = (boolean) type.getField("toggledability" + slot).get(pv);
        } catch (ReflectiveOperationException ignored) {
        }
        try {
            cooldown = (double) type.getField("abilitycooldown" + slot).get(pv);
        } catch (ReflectiveOperationException ignored) {
        }
        // Any positive cooldown counts as active, so a slot still cooling down cannot be replaced.
        return toggled || cooldown > 0.0;
    }

    /** Techniques whose shared Max Output id 5 is natively host-owned. */
    private static boolean nativelyOwnsSharedMaximumOutputId(String technique) {
        return "LimitLess".equals(technique)
                || "Cursed Partners".equals(technique)
                || "Star Rage".equals(technique)
                || "Disaster Flames".equals(technique);
    }

    /** Technique the current cast belongs to. */
    private static String owningTechnique(Player player, CursedfateModVariables.PlayerVariables pv) {
        double abilityId = pv.AbilityToCast;
        // An AbilityToCast of 0 or 53 resolves to no technique, so applyAs skips ownership and
        // restore treats the cast as anonymous.
        if (abilityId == 0.0 || abilityId == CopyHotbarBinding.COPY_ABILITY_ID) return "";
        // For the collision id the held slot's tag decides; untagged, the unlocked technique may
        // claim it only if it natively owns that id, otherwise resolution falls through to the
        // lock slots.
        if (isKnownHotbarCollisionId(abilityId)) {
            String tagged = taggedOwnerOfHeldSlot(player, pv, abilityId);
            if (!tagged.isEmpty()) return tagged;
            // Untagged, only a technique that natively owns this id may claim it.
            String host = BrainTransplantPlayerState.getUnlockedTechnique(player);
            if (nativelyOwnsSharedMaximumOutputId(host)) return host;
        }
        // A locked ability belongs to its lock slot's technique.
        for (int lockSlot = 1; lockSlot <= 6; lockSlot++) {
            // Lock slots 1 to 6 are compared by exact id and the first match wins; with no match
            // the cast belongs to the unlocked technique.
            if (BrainTransplantPlayerState.getLockedAbility(player, lockSlot) == abilityId) {
                return BrainTransplantPlayerState.getLockedAbilityTechnique(player, lockSlot);
            }
        }
        return BrainTransplantPlayerState.getUnlockedTechnique(player);
    }

    /** Owner of the exact dispatched slot, so int-equal ids in another slot can't leak across. */
    private static String slotOwner(Player player, CursedfateModVariables.PlayerVariables pv,
            int slot) {
        return techniqueOfSlot(player, slot, CopyHotbarBinding.readSlot(pv, slot));
    }

    /** Technique a slot's ability resolves to, tag-aware for the collision ids only. */
    private static String techniqueOfSlot(Player player, int slot, double abilityId) {
        // Resolution order: the slot's source tag for tagged ids, then the host for the collision
        // id, then the lock slots, then the unlocked technique; an empty tag falls through.
        if (tagsSourceTechnique(abilityId)) {
            String tagged = BrainTransplantPlayerState.getHotbarSlotSourceTechnique(player, slot);
            if (!tagged.isEmpty()) return tagged;
        }
        if (isKnownHotbarCollisionId(abilityId)) {
            String host = BrainTransplantPlayerState.getUnlockedTechnique(player);
            if (nativelyOwnsSharedMaximumOutputId(host)) return host;
        }
        for (int lockSlot = 1; lockSlot <= 6; lockSlot++) {
            if (BrainTransplantPlayerState.getLockedAbility(player, lockSlot) == abilityId) {
                return BrainTransplantPlayerState.getLockedAbilityTechnique(player, lockSlot);
            }
        }
        return BrainTransplantPlayerState.getUnlockedTechnique(player);
    }

    /**
     * Float variant of the technique resolver: an int-equal ability can't say which slot
     * is casting, so prefer the held slot, then the first other tagged slot.
     */
    private static String taggedOwnerOfHeldSlot(Player player, CursedfateModVariables.PlayerVariables pv,
                                                double abilityId) {
        // The held slot is tried first, comparing ids truncated to int, so a slot holding 5.0
        // matches a cast of 5.0 or any value that truncates to 5.
        int held = (int) pv.AbilityNumHeld;
        if (held >= 1 && held <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS
                && (int) CopyHotbarBinding.readSlot(pv, held) == (int) abilityId) {
            String tagged = BrainTransplantPlayerState.getHotbarSlotSourceTechnique(player, held);
            if (!tagged.isEmpty()) return tagged;
        }
        // Other slots are scanned from 1 to 22 and the first non-empty tag wins; an empty result
        // lets the caller fall back to the host technique.
        for (int slot = 1; slot <= CopyHotbarBinding.MAX_ABILITY_NUM_SLOTS; slot++) {
            if (slot == held
                    || (int) CopyHotbarBinding.readSlot(pv, slot) != (int) abilityId) {
                continue;
            }
            String tagged = BrainTransplantPlayerState.getHotbarSlotSourceTechnique(player, slot);
            if (!tagged.isEmpty()) return tagged;
        }
        return "";
    }

    // Brackets server player ticks with an active addon cast translation in apply/restore.
    @Mod.EventBusSubscriber(modid = BrainTransplantAddon.MOD_ID)
    public static final class AddonTranslationBracket {
        /**
         * Players whose bracket opened this tick; restore runs only for these, so a translation
         * that stops between the two handlers still gets its restore and one that starts in
         * between gets none.
         */
        private static final Set<UUID> OPEN = new HashSet<>();

        private AddonTranslationBracket() {}

        @SubscribeEvent(priority = EventPriority.HIGH)
        public static void onPlayerTickHigh(TickEvent.PlayerTickEvent event) {
            if (event.phase != TickEvent.Phase.END
                    || event.player.m_9236_().m_5776_()) return;
            if (AddonAbilityCastTranslator.isActivelyTranslating(event.player.m_20148_())) {
                OPEN.add(event.player.m_20148_());
                apply(event.player);
            }
        }

        @SubscribeEvent(priority = EventPriority.LOW)
        public static void onPlayerTickLow(TickEvent.PlayerTickEvent event) {
            if (event.phase != TickEvent.Phase.END
                    || event.player.m_9236_().m_5776_()) return;
            // remove reports whether the player was open, pairing each restore with exactly one
            // apply.
            if (OPEN.remove(event.player.m_20148_())) {
                restore(event.player);
            }
        }
    }

    // Re-sends the owner set on login.
    @Mod.EventBusSubscriber(modid = BrainTransplantAddon.MOD_ID)
    public static final class LoginSync {
        private LoginSync() {}

        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
            // LOWEST priority puts the sync after other login handlers; getOwners may also prune a
            // stale Rem owner before sending.
            syncOwnersToClient(event.getEntity(), getOwners(event.getEntity()));
        }

        @SubscribeEvent
        public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
            // Drops tick-local frames; the persisted owner list stays for the next login.
            FRAMES.remove(event.getEntity().m_20148_());
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onPlayerTickStart(TickEvent.PlayerTickEvent event) {
            if (event.phase != TickEvent.Phase.START
                    || !(event.player instanceof ServerPlayer player)) return;
            // Frames are tick-local; a disguise left over from the last tick is lifted.
            var frames = FRAMES.get(player.m_20148_());
            // The stack is emptied rather than removed, so the entry is reused.
            if (frames != null) frames.clear();
            // A marker surviving to the next tick start means its restore never ran; it is lifted,
            // and the flag is turned back on and synced.
            if (!player.getPersistentData().m_128471_(DISGUISED_KEY)) return;
            player.getPersistentData().m_128473_(DISGUISED_KEY);
            CursedfateModVariables.PlayerVariables pv = player
                    .getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .orElse(null);
            if (pv != null) {
                pv.MaximumOutput = true;
                pv.syncPlayerVariables(player);
            }
        }
    }
}
