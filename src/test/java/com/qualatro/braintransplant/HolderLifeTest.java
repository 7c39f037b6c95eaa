/*
 * Checks the life of a Brain Transplant holder with only the base mod loaded. It covers tearing
 * the host down after time off the technique or at login, and what death saves and clears. It also
 * covers the no-death-penalty and debug game rules, repairs made at login, the odds of the
 * technique roll, and which mastery casts use. Further checks cover host damage and energy
 * penalties, Information Overload, the HeavenlyRestriction host, and cooldown scaling and
 * mirroring. Host state is read from the PlayerPersisted compound, whose unlocked-technique string
 * is empty once no host remains.
 */
package com.qualatro.braintransplant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

/** A holder's life: leaving, dying, logging in, the roll, mastery, penalties and cooldowns. */
class HolderLifeTest extends GameTest {

    /**
     * Returns the PlayerPersisted compound inside the player's persistent data, where the current
     * host and the saved masteries are kept.
     */
    private static CompoundTag saved(String name) {
        return player(name).getPersistentData().m_128469_("PlayerPersisted");
    }

    private static String host(String name) {
        // An empty string means the player has no host.
        return saved(name).m_128461_("cursedfate_brain_transplant_unlocked_technique");
    }

    /** Steve holds Brain Transplant, hosts {@code technique} and has full cursed energy. */
    private static void hosting(String technique) {
        // Steve takes LimitLess, then BrainTransplant, then the named host; the single tick lets
        // the host take effect before the test acts.
        run("join Steve op", "/cursedfate SetTechnique LimitLess Steve", "/cursedfate SetTechnique BrainTransplant Steve",
                "/cursedfate BrainTransplant " + technique + " Steve", "tick 1");
    }

    @Test
    void fiveTicksOffTheTechniqueTearTheHostDown() {
        hosting("LimitLess");
        run("/cursedfate SetTechnique Shrine Steve", "tick 4");
        // Four ticks off BrainTransplant leave the host in place; the fifth tick removes it, so
        // the limit is exactly five ticks, and the new technique, Shrine, is kept.
        assertEquals("LimitLess", host("Steve"));
        run("tick 1");
        assertEquals("", host("Steve"));
        assertEquals("Shrine", vars("Steve").Technique);
    }

    @Test
    void loginWithoutTheTechniqueButWithHostStateTearsItDown() {
        hosting("LimitLess");
        // Only two ticks pass before logout, fewer than the five the timer needs, so the teardown
        // seen after login comes from the login check.
        run("/cursedfate SetTechnique Shrine Steve", "tick 2", "leave Steve", "join Steve", "tick 1");
        assertEquals("", host("Steve"));
    }

    @Test
    void deathSavesMasteryAndClearsTheHost() {
        hosting("LimitLess");
        // A mastery of 12 and a bound ability 3 are set so the test can see death move the mastery
        // into LimitLess's saved key and clear both.
        vars("Steve").InnateMastery = 12;
        vars("Steve").AbilityNum3 = 1;
        run("kill Steve", "tick 1");
        assertEquals("", host("Steve"));
        assertEquals(12.0, saved("Steve").m_128459_("cursedfate_brain_transplant_saved_mastery_LimitLess"));
        assertEquals(0.0, vars("Steve").InnateMastery);
        assertEquals(0.0, vars("Steve").AbilityNum3);
        // The holder keeps BrainTransplant after death; only the host is cleared.
        assertEquals("BrainTransplant", vars("Steve").Technique);
    }

    @Test
    void noDeathPenaltyGameRuleKeepsTheHost() {
        hosting("LimitLess");
        run("/gamerule noBrainTransplantDeathPenalty true", "kill Steve", "tick 1");
        assertEquals("LimitLess", host("Steve"));
    }

    @Test
    void loginRepairsOrphanedTogglesAndResendsStateAndDebugFlag() {
        hosting("LimitLess");
        run("/gamerule debugBrainTransplant true");
        // A toggle left on while its cooldown still runs is the orphaned state that login repairs,
        // turning the toggle off and zeroing the cooldown.
        vars("Steve").toggledability4 = true;
        vars("Steve").abilitycooldown4 = 5;
        run("leave Steve");
        // The client copies are reset while Steve is away, so after the join a true debug flag and
        // the LimitLess host can only have come from the login resend.
        ClientBrainTransplantState.setDebugOverlayEnabled(false);
        ClientBrainTransplantState.setUnlockedTechnique("");
        run("join Steve");
        assertFalse(vars("Steve").toggledability4);
        assertEquals(0.0, vars("Steve").abilitycooldown4);
        assertTrue(ClientBrainTransplantState.isDebugOverlayEnabled());
        assertEquals("LimitLess", ClientBrainTransplantState.getUnlockedTechnique());
    }

    @Test
    void loginLiftsAMaximumOutputSuppressionLeftStuck() {
        hosting("LimitLess");
        vars("Steve").InnateMastery = 100;
        // The same clicks MaximumOutputTest.bind uses put LimitLess's slot 5, Maximum Output, on
        // key 1, and the press switches it on at mastery 100.
        run("menu Steve", "click 32", "click Ability 5", "click Hotbar 1", "key Steve 1", "tick 2");
        // a cast cut short by the logout left the flag hidden and its marker set
        vars("Steve").MaximumOutput = false;
        player("Steve").getPersistentData().m_128379_("cursedfate_brain_transplant_maxoutput_disguised", true);
        run("leave Steve", "join Steve");
        assertTrue(vars("Steve").MaximumOutput);
        assertFalse(player("Steve").getPersistentData().m_128441_("cursedfate_brain_transplant_maxoutput_disguised"));
    }

    @Test
    void sukunasFingerEatenByAShrineHostCountsOnceForTheHost() {
        hosting("Shrine");
        // The finger procedure is run directly: FingersEaten becomes 1, mastery becomes 5, and the
        // technique stays BrainTransplant.
        run("proc SukunasFingerPlayerFinishesUsingItemProcedure Steve");
        assertEquals(1.0, vars("Steve").FingersEaten);
        assertEquals(5.0, vars("Steve").InnateMastery);
        assertEquals("BrainTransplant", vars("Steve").Technique);
    }

    @Test
    void techniqueRollGivesBrainTransplantOneTimeInTwelve() {
        run("join Steve op");
        int brainTransplant = 0;
        for (int i = 0; i < 1200; i++) {
            // Each of the 1200 rolls starts from Shrine, so every roll begins from the same
            // technique.
            run("/cursedfate SetTechnique Shrine Steve", "proc SetTechniqueProcedure Steve");
            if ("BrainTransplant".equals(vars("Steve").Technique)) brainTransplant++;
        }
        // One in twelve of 1200 is 100; accepting 61 to 144 leaves room for chance.
        assertTrue(brainTransplant > 60 && brainTransplant < 145, "Brain Transplant rolled " + brainTransplant + " of 1200");
    }

    @Test
    void castsUseTheStoredDamageMasteryAndKeepGains() {
        run("join Steve op", "/cursedfate SetTechnique LimitLess Steve", "/cursedfate SetTechnique BrainTransplant Steve");
        // Mastery 40 is set before hosting; afterwards InnateMastery reads 0, yet the Datapack
        // query still reports the stored 40.
        vars("Steve").InnateMastery = 40;
        run("tick 1", "/cursedfate BrainTransplant LimitLess Steve", "tick 1");
        assertEquals(0.0, vars("Steve").InnateMastery);
        assertPrinted("[feedback] 40.0", run("/cursedfate Datapack ReturnAndPrint Steve InnateMastery"));
        vars("Steve").AbilityNum1 = 1;
        // XP at 9 makes this press the tenth cast, which raises the stored mastery.
        vars("Steve").InnateXPReworked = 9;
        run("key Steve 1");
        // paid first (the tenth cast raises mastery 40 -> 41), then damage registered at 41
        assertEquals(1.41, cursedfate.procedures.DamageValuesRegisterProcedure.multiplier(player("Steve")), 1e-9);
        // The multiplier is 1 + 41/100 = 1.41, and the InnateMastery of 1 is the host's gain from
        // the cast, kept rather than thrown away.
        assertEquals(1.0, vars("Steve").InnateMastery);
    }

    @Test
    void datapackQueryOfAnotherVariableGoesToTheBaseCommand() {
        hosting("LimitLess");
        // A variable other than the mastery falls through to the base command, which prints its
        // value; an unknown name prints the base command's error.
        vars("Steve").CursedEnegry = 42.5;
        assertPrinted("[feedback] 42.5", run("/cursedfate Datapack ReturnAndPrint Steve CursedEnegry"));
        assertPrinted("Unknown variable Nope", run("/cursedfate Datapack Return Steve Nope"));
    }

    @Test
    void hostDealsLessDamageAndSpendsMoreEnergy() {
        hosting("Shrine");
        // A hit of 10 takes 8 health, 20 to 12, which is the host's 0.8 damage factor.
        assertPrinted("health 20.0 -> 12.0", run("spawn cursedfate:yuji_itadori 2 64 0", "hit Steve cursedfate:yuji_itadori 10"));
        vars("Steve").AbilityNum1 = 26;
        run("key Steve 1", "tick 1");
        // Ability 26 costs 24, and one tick regens 0.25; the host pays a further 0.6 x (24 - 0.25)
        // = 14.25, so 100 - 24 + 0.25 - 14.25 = 62.
        assertEquals(100 - 24 + 0.25 - 0.6 * (24 - 0.25), vars("Steve").CursedEnegry, 1e-9);
    }

    @Test
    void weightFourGivesInformationOverloadWhichCutsRegen() {
        hosting("Shrine");
        // Locking slot 1 (widget 33) and then hosting LimitLess brings the weight to four, which
        // gives Information Overload.
        run("menu Steve", "click 33", "/cursedfate BrainTransplant LimitLess Steve", "tick 1");
        assertTrue(player("Steve").m_21023_(ModEffects.INFORMATION_OVERLOAD.get()));
        // Also checks the colour value the effect reports.
        assertEquals(0x8B00FF, ModEffects.INFORMATION_OVERLOAD.get().m_19484_());
        vars("Steve").CursedEnegry = 50;
        run("tick 1");
        double before = vars("Steve").CursedEnegry;
        run("tick 1");
        // Without meditation only the natural regen of 0.25 applies, cut by 40% to 0.15 a tick.
        assertEquals(before + 0.25 * 0.6, vars("Steve").CursedEnegry, 1e-9);
    }

    @Test
    void heavenlyRestrictionHostGetsItsBonusesAndHalfTheEnergy() {
        hosting("HeavenlyRestriction");
        // HeavenlyRestriction's host halves the energy cap to 50.
        assertEquals(50.0, vars("Steve").CursedEnegryMax);
        assertTrue(player("Steve").m_21023_(net.minecraft.world.effect.MobEffects.f_19600_));
        // The hit below works out as (1 + 1.5 + 3) x 0.8 = 4.4, taking 20 health to 15.6.
        assertTrue(player("Steve").m_21023_(net.minecraft.world.effect.MobEffects.f_19605_));
        // (1 base + 1.5 host bonus + 3 strength) x 0.8 host damage
        assertPrinted("health 20.0 -> 15.6", run("spawn cursedfate:yuji_itadori 2 64 0", "hit Steve cursedfate:yuji_itadori"));
    }

    @Test
    void cooldownsGrowWithTheGroupOnTheHotbarAndAreMirrored() {
        hosting("LimitLess");
        vars("Steve").AbilityNum1 = 1;
        // With ability 38 also on the hotbar, pressing key 1 sets a cooldown of 15 on slot 1, and
        // the same 15 on slot 5, which holds the same ability 1.
        vars("Steve").AbilityNum2 = 38;
        vars("Steve").AbilityNum5 = 1;
        run("key Steve 1");
        assertEquals(15.0, vars("Steve").abilitycooldown1);
        assertEquals(15.0, vars("Steve").abilitycooldown5);
    }

    @Test
    void lavaPalmStartCooldownIsScaledOnceByItsGroup() {
        hosting("\"Disaster Flames\"");
        vars("Steve").AbilityNum1 = 78;
        // Ability 78 with 12 beside it must end at 1.5 after ten ticks; scaling its starting
        // cooldown a second time would give a different value.
        vars("Steve").AbilityNum2 = 12;
        run("key Steve 1", "tick 10");
        assertEquals(1.5, vars("Steve").abilitycooldown1);
    }

    @Test
    void noCooldownMirrorsNothing() {
        hosting("LimitLess");
        // With the world's NoCooldown set, slot 5 keeps its earlier 3 instead of receiving a
        // mirrored cooldown.
        CursedfateModVariables.MapVariables.get(player("Steve").m_9236_()).NoCooldown = true;
        vars("Steve").AbilityNum1 = 1;
        vars("Steve").AbilityNum5 = 1;
        vars("Steve").abilitycooldown5 = 3;
        run("key Steve 1");
        assertEquals(3.0, vars("Steve").abilitycooldown5);
    }
}
