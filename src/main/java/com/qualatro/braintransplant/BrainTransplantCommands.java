/*
 * Builds the cursedfate command tree, whose three branches all end in the private helpers below.
 * The SetTechnique branch runs only on entities that hold the player-variables capability, then
 * setTechnique settles mastery, writes the technique and zeroes its mastery, syncs, and resets
 * keybinds. The other two branches resolve the typed name through knownTechnique against
 * SetTechniqueWords. possessTechnique then applies the blocked list and the weight check before
 * BrainTransplantAbility.acquireTechnique. simulateCopy instead judges
 * CopyOnHitListener.attemptCopy by whether locked ability slot 6 changes from zero.
 */
package com.qualatro.braintransplant;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.ResetAllKeybindsProcedure;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** /cursedfate SetTechnique BrainTransplant <name> gives a target Brain Transplant; /cursedfate BrainTransplant <technique> [target]
 *  takes/replaces/removes a hosted technique; /cursedfate BrainTransplantCopy <technique> [target] simulates a copy. */
@Mod.EventBusSubscriber
public class BrainTransplantCommands {
    /**
     * BrainTransplant is dropped from the suggestions so it is never offered, matching its
     * rejection as an unknown technique in both possessTechnique and simulateCopy.
     */
    private static final SuggestionProvider<CommandSourceStack> TECHNIQUE_SUGGESTIONS = (context, builder) -> {
        List<String> words = SetTechniqueWords.words(context.getSource().m_81377_());
        words.remove(BrainTransplantAddon.TECHNIQUE_NAME);
        return SharedSuggestionProvider.m_82970_(words, builder);
    };

    /**
     * Compared ignoring case, both as written here and with spaces removed, so each entry blocks
     * two spellings.
     */
    private static final List<String> BLOCKED_TECHNIQUES = List.of("Unsealed LimitLess", "Idle Transfiguration",
            "AuraMonster");

    /** The technique name without spaces, so "Unsealed LimitLess" also matches "UnsealedLimitLess". */
    private static String commandWord(String technique) {
        return technique.replace(" ", "");
    }

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        // The root requires m_6761_(2), and every branch repeats the same check on its own node.
        event.getDispatcher().register(Commands.m_82127_("cursedfate")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("SetTechnique")
                        .then(Commands.m_82127_("BrainTransplant")
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("name", EntityArgument.m_91449_())
                                        .executes(context -> {
                                            Entity target = EntityArgument.m_91452_(context, "name");
                                            var variables = target.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null);
                                            // An entity without player variables is refused with
                                            // result 0, so setTechnique only ever runs on entities
                                            // that carry the capability.
                                            if (!variables.isPresent()) {
                                                context.getSource().m_81352_(Component.m_237113_(target.m_7755_().getString() + " can't have a technique."));
                                                return 0;
                                            }
                                            BrainTransplantCommands.setTechnique(target);
                                            return 1;
                                        }))))
                .then(Commands.m_82127_("BrainTransplant")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("technique", StringArgumentType.string())
                                .suggests(TECHNIQUE_SUGGESTIONS)
                                .executes(context -> BrainTransplantCommands.possessTechnique(context.getSource(),
                                        context.getSource().m_81375_(), StringArgumentType.getString(context, "technique")))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(context -> {
                                            // The explicit-target form resolves the target first
                                            // and then shares possessTechnique with the self form.
                                            ServerPlayer target = EntityArgument.m_91474_(context, "target");
                                            String technique = StringArgumentType.getString(context, "technique");
                                            return BrainTransplantCommands.possessTechnique(context.getSource(), target, technique);
                                        }))))
                .then(Commands.m_82127_("BrainTransplantCopy")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("technique", StringArgumentType.string())
                                .suggests(TECHNIQUE_SUGGESTIONS)
                                .executes(context -> BrainTransplantCommands.simulateCopy(context.getSource(),
                                        context.getSource().m_81375_(), StringArgumentType.getString(context, "technique")))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(context -> BrainTransplantCommands.simulateCopy(context.getSource(),
                                                EntityArgument.m_91474_(context, "target"), StringArgumentType.getString(context, "technique"))))))
        );
    }

    private static void setTechnique(Entity entity) {
        // Settle mastery before the technique and its mastery are reset.
        DamageMastery.settle(entity);
        entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .ifPresent(variables -> {
                    variables.Technique = BrainTransplantAddon.TECHNIQUE_NAME;
                    variables.InnateXPReworked = 0.0;
                    variables.InnateMastery = 0.0;
                    variables.syncPlayerVariables(entity);
                });
        // Keybinds are reset after the sync, once the new technique is already stored.
        ResetAllKeybindsProcedure.execute(entity);
    }

    /**
     * Example: typed "unsealedlimitless" matches through commandWord, and "idle transfiguration"
     * matches the stored name directly.
     */
    private static boolean isBlocked(String typed) {
        for (String blocked : BLOCKED_TECHNIQUES) {
            if (blocked.equalsIgnoreCase(typed)) return true;
            if (commandWord(blocked).equalsIgnoreCase(typed)) return true;
        }
        return false;
    }

    /** Makes a Brain Transplant {@code target} host {@code technique}; "None" removes the hosted one.
     *  Blocked techniques are refused, and a new technique must fit the target's technique weight. */
    private static int possessTechnique(CommandSourceStack source, ServerPlayer target, String technique) {
        String name = target.m_36316_().getName();
        // Uses realTechnique so a player shown under a disguise still counts by the technique
        // actually held.
        if (!BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(target))) {
            source.m_81352_(Component.m_237113_(name + " doesn't have Brain Transplant."));
            return 0;
        }
        // "None", in any case, becomes the empty string, which means removal further down; any
        // other unmatched name becomes null.
        String canonical = "None".equalsIgnoreCase(technique) ? "" : knownTechnique(source.m_81377_(), technique);
        // The blocked check runs before the unknown check and tests both the typed and the
        // resolved name. A blocked spelling is therefore refused with the Witch message even when
        // it is not in the known list.
        if (isBlocked(technique) || (canonical != null && isBlocked(canonical))) {
            target.m_5661_(Component.m_237113_("You are not chosen by the Witch of Envy."), true);
            // The sender gets a second message only when the source's m_81373_ is some entity
            // other than the target, so self-use is not reported twice.
            if (source.m_81373_() != target) {
                source.m_81352_(Component.m_237113_(name + " is not chosen by the Witch of Envy."));
            }
            return 0;
        }
        // Brain Transplant cannot host itself, so it is reported as unknown like an unmatched
        // name.
        if (canonical == null || BrainTransplantAddon.TECHNIQUE_NAME.equals(canonical)) {
            source.m_81352_(Component.m_237113_("Unknown technique: " + technique));
            return 0;
        }
        // Removal (empty canonical) skips the weight check.
        if (!canonical.isEmpty()) {
            String current = BrainTransplantPlayerState.getUnlockedTechnique(target);
            // Re-hosting the technique already unlocked also skips the weight check, so it can't
            // be refused as overweight.
            if (!canonical.equals(current) && !BrainTransplantPlayerState.canHostWithoutOverweight(target, canonical)) {
                source.m_81352_(Component.m_237113_(name + "'s technique weight is too high to host " + canonical + "."));
                return 0;
            }
        }
        // Receives either a stored technique name or "" for removal, never null, because of the
        // earlier returns.
        BrainTransplantAbility.acquireTechnique(target, canonical);
        return 1;
    }

    /** The stored technique name whose command word or stored name matches {@code typed}, ignoring case.
     *  Null if nothing matches. */
    private static String knownTechnique(MinecraftServer server, String typed) {
        // The first match wins, in the order SetTechniqueWords.words returns, comparing the typed
        // text with both the command word and its stored name.
        for (String word : SetTechniqueWords.words(server)) {
            String stored = SetTechniqueWords.storedTechnique(word);
            if (word.equalsIgnoreCase(typed) || stored.equalsIgnoreCase(typed)) return stored;
        }
        return null;
    }

    /**
     * Needs a real Brain Transplant holder, a known technique other than Brain Transplant, and an
     * empty copy slot, checked in that order.
     */
    private static int simulateCopy(CommandSourceStack source, ServerPlayer attacker, String technique) {
        String name = attacker.m_36316_().getName();
        if (!BrainTransplantAddon.TECHNIQUE_NAME.equals(BrainTransplantDisguise.realTechnique(attacker))) {
            source.m_81352_(Component.m_237113_(name + " doesn't have Brain Transplant."));
            return 0;
        }
        String canonical = knownTechnique(source.m_81377_(), technique);
        if (canonical == null || BrainTransplantAddon.TECHNIQUE_NAME.equals(canonical)) {
            source.m_81352_(Component.m_237113_("Unknown technique: " + technique));
            return 0;
        }
        // A non-zero value in locked ability slot 6 means a copy is already held, so a second copy
        // is refused before attempting.
        if (BrainTransplantPlayerState.getLockedAbility(attacker, BrainTransplantPlayerState.COPY_LOCK_SLOT) != 0.0) {
            source.m_81352_(Component.m_237113_(name + " already has a copied technique."));
            return 0;
        }
        CopyOnHitListener.attemptCopy(attacker, canonical);
        // The result of attemptCopy is read back from slot 6: if it is still zero, the copy is
        // reported as failed with result 0.
        if (BrainTransplantPlayerState.getLockedAbility(attacker, BrainTransplantPlayerState.COPY_LOCK_SLOT) == 0.0) {
            source.m_81352_(Component.m_237113_(name + " couldn't copy " + canonical + "."));
            return 0;
        }
        return 1;
    }
}
