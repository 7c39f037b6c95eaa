/*
 * Tests the Brain Transplant mod with GameTest's default mods. It covers the registries at start,
 * the SetTechnique and BrainTransplant commands with their refusals, weight limit and suggestions,
 * and the game rules with the client debug overlay they drive. It also checks a key press on a
 * slot of the switched preset. Most tests set players up with holder or join and read results from
 * printed output or player state.
 */
package com.qualatro.braintransplant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

import standin.Host;

class StartTest extends GameTest {

    @Test
    void modStartsWithItsRegistries() {
        // get() on a RegistryObject that its registry never filled throws, so these checks fail if
        // a register is not hooked up at start.
        assertNotNull(BrainTransplantSounds.ACTIVATE.get());
        assertNotNull(ModEntities.CORPSE.get());
        assertNotNull(ModEffects.INFORMATION_OVERLOAD.get());
    }

    @Test
    void setTechniqueGivesBrainTransplant() {
        run("join Steve op");
        // Nonzero values are set first, so the checks below prove SetTechnique resets mastery, XP
        // and slot 14.
        vars("Steve").InnateMastery = 3;
        vars("Steve").InnateXPReworked = 7;
        vars("Steve").AbilityNum14 = 26;
        run("/cursedfate SetTechnique BrainTransplant Steve");
        assertEquals("BrainTransplant", vars("Steve").Technique);
        assertEquals(0.0, vars("Steve").InnateMastery);
        assertEquals(0.0, vars("Steve").InnateXPReworked);
        assertEquals(0.0, vars("Steve").AbilityNum14);
    }

    @Test
    void setTechniqueRefusesEntityWithoutPlayerVariables() {
        run("spawn cursedfate:yuji_itadori 3 64 0");
        // Relies on the spawned Yuji being the first entity of that level.
        Entity yuji = Host.server().m_129783_().entities().get(0);
        assertPrinted("[error] Yuji Itadori can't have a technique.",
                run("/cursedfate SetTechnique BrainTransplant " + yuji.m_20148_()));
    }

    @Test
    void brainTransplantHostsAndRemovesTechnique() {
        holder("Steve");
        // The lowercase name is accepted and stored as "LimitLess".
        run("/cursedfate BrainTransplant limitless Steve", "tick");
        assertEquals("LimitLess", BrainTransplantPlayerState.getUnlockedTechnique(player("Steve")));
        // None empties the hosted technique, while the holder's own Technique stays
        // BrainTransplant.
        run("/cursedfate BrainTransplant None Steve", "tick");
        assertEquals("", BrainTransplantPlayerState.getUnlockedTechnique(player("Steve")));
        assertEquals("BrainTransplant", vars("Steve").Technique);
    }

    @Test
    void brainTransplantRefusesWrongInput() {
        holder("Steve");
        run("join Alex");
        assertPrinted("[error] Alex doesn't have Brain Transplant.", run("/cursedfate BrainTransplant Shrine Alex"));
        // One refused command prints both an action-bar message to Steve and an error.
        String blocked = run("/cursedfate BrainTransplant UnsealedLimitLess Steve");
        assertPrinted("[actionbar -> Steve] You are not chosen by the Witch of Envy.", blocked);
        assertPrinted("[error] Steve is not chosen by the Witch of Envy.", blocked);
        assertPrinted("[error] Unknown technique: Foo", run("/cursedfate BrainTransplant Foo Steve"));
        // The holder's own technique counts as unknown, which the suggestions test also expects.
        assertPrinted("[error] Unknown technique: BrainTransplant", run("/cursedfate BrainTransplant BrainTransplant Steve"));
        // Nothing is hosted after any of these refusals.
        assertEquals("", BrainTransplantPlayerState.getUnlockedTechnique(player("Steve")));
    }

    @Test
    void brainTransplantRefusesTechniqueOverTheWeight() {
        holder("Steve");
        // After Shrine and then Vessel are hosted and locked, LimitLess is refused on weight and
        // Vessel stays hosted.
        hostAndLockSecondAbility("Shrine");
        hostAndLockSecondAbility("Vessel");
        assertPrinted("[error] Steve's technique weight is too high to host LimitLess.", run("/cursedfate BrainTransplant LimitLess Steve"));
        assertEquals("Vessel", BrainTransplantPlayerState.getUnlockedTechnique(player("Steve")));
    }

    @Test
    void techniqueSuggestionsComeFromSetTechniqueWords() {
        holder("Steve");
        // Suggestions for text ending in a space are the ones for the technique argument.
        List<String> offered = Host.server().m_129892_().m_82094_()
                .getCompletionSuggestions("cursedfate BrainTransplant ", player("Steve").m_20203_())
                .getList();
        assertTrue(offered.containsAll(List.of("LimitLess", "CursedPartners", "UnsealedLimitLess")), offered::toString);
        assertFalse(offered.contains("BrainTransplant"), offered::toString);
    }

    @Test
    void debugGameRuleReachesClientAndOtherRulesDefaultFalse() {
        holder("Steve");
        run("/gamerule debugBrainTransplant true");
        assertTrue(ClientBrainTransplantState.isDebugOverlayEnabled());
        // With the rule on, the client render draws the debug fill from 10,10 to 30,30.
        assertPrinted("[render] fill 10,10 to 30,30", run("render"));
        run("/gamerule debugBrainTransplant false");
        assertFalse(ClientBrainTransplantState.isDebugOverlayEnabled());
        // The other two rules report false without having been set.
        assertPrinted("doHardcorePossession is currently set to: false", run("/gamerule doHardcorePossession"));
        assertPrinted("noBrainTransplantDeathPenalty is currently set to: false", run("/gamerule noBrainTransplantDeathPenalty"));
    }

    @Test
    void keyOnPresetSwitchedSlotCastsAbilityBoundThere() {
        holder("Steve");
        // After Switch Preset, Hotbar 2 is stored in AbilityNum13, that is 2 + 11, and AbilityNum2
        // of the first preset stays 0.
        run("menu Steve", "click Switch Preset", "click Innate", "click Ability 1", "click Hotbar 2");
        assertEquals(9001.0, vars("Steve").AbilityNum13);
        assertEquals(0.0, vars("Steve").AbilityNum2);
        // Key 2 now casts the ability bound there, which fails because there is no body to hijack.
        assertPrinted("[actionbar -> Steve] There is no body to hijack into.", run("key Steve 2"));
    }

    /** Hosts a technique, raises its mastery and locks its second Innate ability from the menu. */
    private static void hostAndLockSecondAbility(String technique) {
        run("/cursedfate BrainTransplant " + technique + " Steve", "tick");
        vars("Steve").InnateMastery = 100;
        run("menu Steve", "click Innate", "click 32", "click 34", "tick");
    }
}
