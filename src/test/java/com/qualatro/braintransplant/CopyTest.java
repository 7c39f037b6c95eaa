/*
 * Checks Brain Transplant's Copy Variant end to end, from copying a technique by hitting a target
 * or by command to pressing, moving, removing and pruning the copy. Steve hosts Cursed Partners
 * with Copy Variant bound to hotbar key 1, and Alex holds Shrine. The read helpers report state
 * the tests assert on: the hotbar slot value from CopyHotbarBinding, the copied ability from
 * locked-ability index 6, and the carrier slot from BrainTransplantPlayerState. Each test starts
 * in a fresh world from GameTest, so the setup has to be rebuilt every time.
 */
package com.qualatro.braintransplant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Copy: copying a technique by a hit, the Copy Variant press and casts from the carrier slot. */
class CopyTest extends GameTest {

    /** Steve, a holder hosting Cursed Partners, has Copy Variant on key 1 and full energy; Alex uses Shrine. */
    private static void copyHolder() {
        holder("Steve");
        // The quotes keep the two-word technique name together as one command argument.
        run("/cursedfate BrainTransplant \"Cursed Partners\" Steve");
        // Mastery is written straight onto the capability object, so it is already full when the
        // menu lines below run.
        vars("Steve").InnateMastery = 100;
        // The menu clicks pick Ability 3 on the secondary technique page and bind it to hotbar 1.
        // The 400 ticks then pass before any test does anything.
        run("menu Steve", "click secondarytechnique", "click Ability 3", "click Hotbar 1",
                "join Alex", "/cursedfate SetTechnique Shrine Alex", "tick 400");
    }

    /** Everything the lines printed. */
    private static String all(String... lines) {
        // GameTest.run keeps only the last line's output, but this keeps all of it. An assertion
        // can then match text an earlier line printed, such as a hit's message followed by ticks.
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(Host.run(line)).append('\n');
        return out.toString();
    }

    private static double slot(int n) {
        return CopyHotbarBinding.readSlot(vars("Steve"), n);
    }

    private static double copied() {
        // Index 6 holds the copy, and it reads 0.0 while nothing is copied, as several tests
        // assert.
        return BrainTransplantPlayerState.getLockedAbility(player("Steve"), 6);
    }

    private static int carrier() {
        // Reads 0 when no slot carries the copy, as the Clear test asserts.
        return BrainTransplantPlayerState.getCopyCarrierSlot(player("Steve"));
    }

    @Test
    void copyOnHitLocksTheFirstAbilityIntoTheCopySlot() {
        copyHolder();
        assertPrinted("[actionbar -> Steve] Copied §7Dismantle", all("hit Steve Alex"));
        // Both the copy slot and carrier slot 1 now read 26, where slot 1 read 53 before the hit.
        assertEquals(26.0, copied());
        assertEquals(26.0, slot(1));
        assertEquals(1, carrier());
    }

    @Test
    void targetWithoutTechniqueCopiesNothingButABossBodyDoes() {
        copyHolder();
        holder("Bob");
        // Carl has no technique and Bob is himself a holder, so neither hit may print "Copied".
        assertFalse(all("join Carl", "hit Steve Carl", "hit Steve Bob").contains("Copied"));
        assertEquals(0.0, copied());
        // With nothing copied, slot 1 still shows the 53 that Copy Variant binds.
        assertEquals(53.0, slot(1));
        run("spawn cursedfate:shinjuku_showdown_sukunaa 2 64 0");
        // The spawned boss mob has no technique set by command, yet hitting it copies Dismantle
        // just as hitting Alex does.
        assertPrinted("Copied §7Dismantle", all("hit Steve cursedfate:shinjuku_showdown_sukunaa"));
    }

    @Test
    void copyCommandSimulatesAHit() {
        copyHolder();
        // Each refusal is checked in turn: a target that is not a holder, an unknown technique
        // name, and a technique that cannot be copied. After that, a second copy is refused once
        // one is held.
        assertPrinted("Alex doesn't have Brain Transplant.", all("/cursedfate BrainTransplantCopy LimitLess Alex"));
        assertPrinted("Unknown technique: Nonsense", all("/cursedfate BrainTransplantCopy Nonsense Steve"));
        assertPrinted("Steve couldn't copy Heavenly Restriction.",
                all("/cursedfate BrainTransplantCopy \"Heavenly Restriction\" Steve"));
        // Without a player argument, the command works on the sender named by "as".
        assertPrinted("Copied §9Lapse Blue", all("as Steve /cursedfate BrainTransplantCopy LimitLess"));
        assertPrinted("Steve already has a copied technique.", all("/cursedfate BrainTransplantCopy Shrine Steve"));
        assertEquals(1.0, slot(1));
    }

    @Test
    void copyVariantPressMovesTheCopyToTheHeldSlotAndCastsItOnce() {
        copyHolder();
        assertPrinted("Nothing copied yet", all("key Steve 1"));
        // The copy is made first, then Copy Variant is bound again, this time to hotbar 2.
        run("tick 2", "hit Steve Alex", "menu Steve", "click Ability 3", "click Hotbar 2");
        assertEquals(0.0, slot(1), "binding Copy again keeps one copy slot");
        assertEquals(53.0, slot(2));
        String out = all("key Steve 2");
        // Splitting with limit -1 keeps trailing empty pieces, so the count of pieces minus one is
        // the count of matches. For example, "a X b X" gives three pieces, so two casts.
        assertEquals(1, out.split("§7Dismantle hit Alex", -1).length - 1, out);
        assertEquals(26.0, slot(2));
        // The press moved the copy from carrier 1 to the held slot 2.
        assertEquals(2, carrier());
    }

    @Test
    void refusedCopyIsShownOnlyWhenArmedAndAgainOnTheNextEmptyPress() {
        copyHolder();
        run("/cursedfate SetTechnique AuraMonster Alex");
        // Before the Copy Variant key has been pressed, a refused copy prints nothing.
        assertFalse(all("hit Steve Alex").contains("Witch of Envy"));
        assertPrinted("Nothing copied yet", all("key Steve 1", "tick 2"));
        // The press above armed the refusal, so the next hit shows it.
        assertPrinted("You are not chosen by the Witch of Envy.", all("hit Steve Alex", "tick 2"));
        String again = all("key Steve 1", "tick 100");
        assertPrinted("You are not chosen by the Witch of Envy.", again);
        // The next empty press repeats the refusal in place of "Nothing copied yet".
        assertFalse(again.contains("Nothing copied yet"), again);
        // After one repeat the refusal is used up, and the usual empty-press message comes back.
        assertPrinted("Nothing copied yet", all("key Steve 1"));
        assertEquals(0.0, copied());
    }

    @Test
    void weightFourRefusesCopyPressHitAndCarrierCast() {
        // Copy locked from a Cursed Partners host, then hosting Shrine: weight 1 + 1 + 1 = 3.
        holder("Steve");
        run("/cursedfate BrainTransplant \"Cursed Partners\" Steve");
        vars("Steve").InnateMastery = 100;
        run("menu Steve", "click secondarytechnique", "click 35", "/cursedfate BrainTransplant Shrine Steve");
        // Mastery is set again after the host switch, so the Innate menu clicks that follow run at
        // full mastery.
        vars("Steve").InnateMastery = 100;
        run("menu Steve", "click Innate", "click Ability 2", "click Hotbar 1",
                "join Alex", "/cursedfate SetTechnique LimitLess Alex", "tick 400");
        assertPrinted("Nothing copied yet", all("key Steve 1", "click secondarytechnique"));
        String refused = "You are at 4 techniques. You cannot use Copy Variant.";
        // Locking Cleave makes weight 4.
        assertPrinted("Your brain would not handle this technique.", all("click 34", "hit Steve Alex", "tick 2"));
        assertPrinted(refused, all("key Steve 1"));
        // The second "click 34" undoes the first, so the weight is back under 4 and the copy goes
        // through.
        assertPrinted("Copied §9Lapse Blue", all("click 34", "hit Steve Alex"));
        // Clicking 34 a third time raises the weight to 4 again while the copy is held, so the
        // carrier press is refused and queues no cast.
        String out = all("click 34", "tick 2", "key Steve 1");
        assertPrinted(refused, out);
        assertFalse(out.contains("Lapse Blue"), out);
        assertEquals(0.0, vars("Steve").AbilityToCast);
    }

    @Test
    void sneakingCarrierCastCastsTheCopyIdentityAndPutsTheCopyBack() {
        copyHolder();
        // Copies, casts once from carrier 1, then starts sneaking.
        run("hit Steve Alex", "key Steve 1", "tick 2", "sneak Steve on");
        // The sneaking press comes while the copy is still on cooldown from the cast.
        assertPrinted("On cooldown", all("key Steve 1"));
        assertEquals(26.0, slot(1), "the copied id is back after the refused cast");
        // Once the 100 ticks have passed, the sneaking press removes the copy instead of casting
        // it, leaving the copy slot at 0.0 and slot 1 at 9002.
        assertPrinted("[actionbar -> Steve] Removed §7Dismantle", all("tick 100", "key Steve 1"));
        assertEquals(0.0, copied());
        assertEquals(9002.0, slot(1));
    }

    @Test
    void carrierShowsCopyIconAndDescriptionUntilTheRedCrossRemovesIt() {
        copyHolder();
        // The render shows the copied id 26 on the hotbar, while the key still reports Copy
        // Variant's 53 and its description.
        String out = all("hit Steve Alex", "menu Steve", "render");
        assertPrinted("Hotbar: 26 ", out);
        assertPrinted("Keys: 53 ", out);
        assertPrinted("Bind 1: Copy Variant§r: Use your copied ability.", out);
        // Clearing slot 1 empties both the slot and the carrier.
        out = all("click Clear 1", "render");
        assertEquals(0.0, slot(1));
        assertEquals(0, carrier());
        assertPrinted("Keys: 0 ", out);
    }

    @Test
    void busyCarrierRefusesSelectingCopyToBind() {
        copyHolder();
        // A cast from the carrier has just started. Selecting Ability 3 after Ability 1 leaves
        // AbilityToBind at the value Ability 1 set.
        run("hit Steve Alex", "key Steve 1", "tick 2", "menu Steve", "click Ability 1", "click Ability 3");
        assertEquals(50.0, vars("Steve").AbilityToBind);
    }

    @Test
    void watchdogPrunesDuplicateCopySlotsEvery200Ticks() {
        copyHolder();
        run("hit Steve Alex");
        vars("Steve").AbilityNum5 = 53; // a stale second copy slot
        // After 199 ticks the stale slot is still there. The next tick makes it 200, the watchdog
        // prunes slot 5, and the copy in slot 1 is kept.
        run("tick 199");
        assertEquals(53.0, slot(5));
        run("tick 1");
        assertEquals(0.0, slot(5));
        assertEquals(26.0, slot(1));
    }
}
