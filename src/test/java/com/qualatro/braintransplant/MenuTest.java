/*
 * Drives the Innate (Host) page of the main menu for a holder. It covers what each page draws,
 * lock toggles and the limits on locking, bindings and their source technique, description text,
 * and the domain overlay. hostPage makes Steve a holder, hosts the technique, sets mastery, and
 * returns the rendered Host page. toggle clicks widget 32 + slot. Tests that need a second
 * scenario call Host.fresh(mods()) and then set up again.
 */
package com.qualatro.braintransplant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The Innate (Host) menu pages, lock toggles, binding and menu texts, through the main menu. */
class MenuTest extends GameTest {

    /** Steve, a holder hosting {@code technique} at {@code mastery}, opens the Host page; returns the frame drawn. */
    private static String hostPage(String technique, double mastery) {
        holder("Steve");
        run("/cursedfate BrainTransplant " + technique + " Steve");
        vars("Steve").InnateMastery = mastery;
        return run("menu Steve", "click secondarytechnique", "render");
    }

    /** Clicks the lock toggle of menu slot n (widgets 33..38, after the base menu's 32). */
    private static String toggle(int slot) {
        // Slot 1 maps to widget 33 and slot 6 to widget 38.
        return run("click " + (32 + slot));
    }

    private static int count(String text, String part) {
        // A quoted pattern with limit -1 keeps trailing empty pieces, so pieces minus one is the
        // count: "a.b." split on "." gives 3 pieces, so the count is 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void mainMenuAddsHostButtonLockTogglesIconAndEmptyPlus() {
        String out = hostPage("Shrine", 100);
        assertPrinted("1: §7Dismantle", out);
        assertPrinted("shrineicon.png at 59,27", out);
        assertPrinted("tooltip \"Host\"", out);
        // Five slots draw an unlock toggle, and the sixth, at x 271, draws notlockable instead.
        assertEquals(5, count(out, "unlock.png"));
        assertPrinted("notlockable.png at 271,28", out);
        toggle(1);
        assertPrinted("screens/lock.png at 147,28", run("render"));
        // The Innate page draws the main texture and four empty plus slots, and no lock toggles.
        out = run("click Innate", "click Ability 3", "render");
        assertPrinted("braintransplantmain.png", out);
        assertEquals(4, count(out, "plus.png"));
        assertPrinted("tooltip \"Empty\"", out);
        assertFalse(out.contains("unlock.png"), out);
    }

    @Test
    void innatePageShowsHijackThenLockedAbilities() {
        hostPage("\"Cursed Partners\"", 100);
        assertEquals("BrainTransplant", vars("Steve").Technique);
        // Locking slot 3 (id 53) moves it to Innate slot 2, after Hijack's 9001 in slot 1.
        assertEquals(53.0, vars("Steve").MenuAbilitySlotId3);
        toggle(3);
        String out = run("click Innate", "render");
        assertEquals(9001.0, vars("Steve").MenuAbilitySlotId1);
        assertEquals(53.0, vars("Steve").MenuAbilitySlotId2);
        assertPrinted("1: §4Hijack", out);
        assertPrinted("2: Copy Variant", out);
    }

    @Test
    void unlockClearsHotbarAndDisarmsPendingBind() {
        hostPage("Shrine", 100);
        toggle(1);
        // Dismantle (26), locked from slot 1, is bound to key 1 from Innate slot 2.
        run("click Innate", "click Ability 2", "click Hotbar 1");
        assertEquals(26.0, vars("Steve").AbilityNum1);
        run("/cursedfate BrainTransplant WoggieBoggie Steve", "menu Steve", "click Innate", "click Ability 2");
        assertEquals(26.0, vars("Steve").AbilityNum1);
        assertEquals(26.0, vars("Steve").AbilityToBind);
        // After a host change re-arms the bind, unlocking clears the lock, the hotbar key, the
        // pending bind and the menu slot.
        toggle(2);
        assertEquals(0.0, BrainTransplantPlayerState.getLockedAbility(player("Steve"), 1));
        assertEquals(0.0, vars("Steve").AbilityNum1);
        assertEquals(0.0, vars("Steve").AbilityToBind);
        assertEquals(0.0, vars("Steve").MenuAbilitySlotId2);
    }

    @Test
    void lockingASixthAbilityOrAFourthTechniqueIsRefused() {
        hostPage("Shrine", 100);
        for (int slot = 1; slot <= 5; slot++) toggle(slot);
        run("/cursedfate BrainTransplant Vessel Steve", "menu Steve", "click secondarytechnique");
        // Five locks fill every lock slot, so a sixth is refused and firstEmptyLockSlot reports 0.
        assertPrinted("[actionbar -> Steve] You can only lock 5 abilities at a time.", toggle(1));
        assertEquals(0, BrainTransplantPlayerState.firstEmptyLockSlot(player("Steve")));

        Host.fresh(mods());
        hostPage("Shrine", 0);
        toggle(1);
        run("/cursedfate BrainTransplant Vessel Steve", "menu Steve", "click secondarytechnique");
        toggle(1);
        run("/cursedfate BrainTransplant WoggieBoggie Steve", "menu Steve", "click secondarytechnique");
        // At mastery 0, after locks from Shrine and Vessel, a lock from WoggieBoggie is refused,
        // and firstEmptyLockSlot stays at 3.
        assertPrinted("You cannot lock any more individual techniques.", toggle(1));
        assertEquals(3, BrainTransplantPlayerState.firstEmptyLockSlot(player("Steve")));
    }

    @Test
    void bindingTagsMaximumOutputSourceAndBusyCopyPutsBindBack() {
        hostPage("LimitLess", 100);
        run("click Ability 5", "click Hotbar 1");
        assertEquals(5.0, vars("Steve").AbilityNum1);
        // Binding Maximum Output tags key 1 with LimitLess as its source; rebinding ordinary
        // ability 1 clears the tag to "".
        assertEquals("LimitLess", BrainTransplantPlayerState.getHotbarSlotSourceTechnique(player("Steve"), 1));
        run("click Ability 1", "click Hotbar 1");
        assertEquals(1.0, vars("Steve").AbilityNum1);
        assertEquals("", BrainTransplantPlayerState.getHotbarSlotSourceTechnique(player("Steve"), 1));

        Host.fresh(mods());
        hostPage("\"Cursed Partners\"", 100);
        run("click Ability 3", "click Hotbar 2");
        vars("Steve").abilitycooldown2 = 5;
        // With key 2's copy on a 5-tick cooldown, arming ability 1 and then ability 3 leaves 50 as
        // the pending bind.
        run("click Ability 1", "click Ability 3");
        assertEquals(50.0, vars("Steve").AbilityToBind);
    }

    @Test
    void descriptionsFollowTheBoundAbilitysTechnique() {
        String out = hostPage("LimitLess", 100);
        assertPrinted("5: §bMaximum Output - Limitless", out);
        assertPrinted("Bind 1: §lMaximum Output - Limitless", run("click Ability 5", "render"));
        assertPrinted("Bind 1: §9Lapse Blue", run("click Ability 1", "render"));
        out = run("click Innate", "click Ability 1", "render");
        assertPrinted("§5Techniques:3/4", out);
        assertPrinted("Bind 1: " + BrainTransplantAddon.ABILITY_DESCRIPTION_LINES[0], out);

        Host.fresh(mods());
        hostPage("\"Cursed Partners\"", 100);
        // A copy ability shows the catalog's override description rather than the copied
        // technique's own text.
        assertPrinted("Bind 1: " + CopyTechniqueCatalog.COPY_OVERRIDE_DESCRIPTION_LINES[0], run("click Ability 3", "render"));
        run("/cursedfate BrainTransplant Vessel Steve", "menu Steve", "click secondarytechnique");
        assertPrinted("§5Fingers:0 | 0/1", run("render"));
    }

    @Test
    void borrowedShrineCastRunsAsTheHolderAndShrineHostShowsItsDomainOverlay() {
        hostPage("Shrine", 100);
        vars("Steve").SelectDomainVarient = true;
        // With SelectDomainVarient on, the Host page shows the host's domain overlay; after
        // hosting LimitLess it follows the new host.
        assertPrinted("Domain variant overlay: Shrine", run("click secondarytechnique", "render"));
        toggle(1);
        run("/cursedfate BrainTransplant Vessel Steve", "menu Steve", "click Innate", "click Ability 2", "click Hotbar 1");
        vars("Steve").CursedEnegry = 100;
        String out = run("key Steve 1");
        // The borrowed Dismantle, locked from Shrine and bound while hosting Vessel, fires without
        // Vessel's Sukuna message and starts slash ticks a tick later.
        assertFalse(out.contains("Sukuna's power"), out);
        run("tick 1");
        assertTrue(player("Steve").getPersistentData().m_128459_("cursedfate_slash_ticks") > 0);
        run("/cursedfate BrainTransplant LimitLess Steve", "menu Steve");
        assertPrinted("Domain variant overlay: Limitless", run("render"));
    }
}
