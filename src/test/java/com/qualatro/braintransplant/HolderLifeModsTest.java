/*
 * Runs a Brain Transplant holder named Steve through scenarios with five addon mods loaded; mods()
 * returns them so the GameTest harness starts with them. Every test begins with hosting, which
 * gives Steve a technique, switches him to BrainTransplant, writes a saved mastery for the stored
 * name into PlayerPersisted, and then hosts the technique between two single ticks. Later steps
 * drive the game through run() commands and read the results back through vars() and player(). The
 * checks cover addon death listeners replayed when the host leaves or changes, meditation regen
 * under Information Overload, and which mastery addon abilities and domains scale with.
 */
package com.qualatro.braintransplant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cursedfate_roslon_angel.network.CursedfateRoslonAngelModVariables;
import com.tenshadows.addon.tenshadows.InnateDomain;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.Test;

/** A holder's life with technique addons and cfaddmod's meditation switched on. */
class HolderLifeModsTest extends GameTest {

    @Override
    protected String[] mods() {
        return new String[] {"--mods", "huragans_cursed_fate_addon,cf_rezero_rem,cursedfate_roslon_angel,kusakabe_ct,cfaddmod"};
    }

    /** Steve holds Brain Transplant and hosts {@code technique} at full mastery and energy. */
    private static void hosting(String technique, String stored) {
        // Own mastery 0 and hosted mastery 100 mean the holder's InnateMastery is zero before the
        // host command, and the saved mastery under the stored key is 100.
        hosting(technique, stored, 0, 100);
    }

    /** Steve, with his own mastery {@code own} (his damage mastery), hosts {@code technique} at mastery {@code hosted}. */
    private static void hosting(String technique, String stored, double own, double hosted) {
        run("join Steve op", "/cursedfate SetTechnique LimitLess Steve", "/cursedfate SetTechnique BrainTransplant Steve");
        // InnateMastery is set before the host command, so it is the holder's own (damage) mastery
        // at the moment of hosting.
        vars("Steve").InnateMastery = own;
        // The saved-mastery key is built from stored, not technique, so a caller could store under
        // one name and host another; every test here passes the same name for both.
        player("Steve").getPersistentData().m_128469_("PlayerPersisted")
                .m_128347_("cursedfate_brain_transplant_saved_mastery_" + stored, hosted);
        run("tick 1", "/cursedfate BrainTransplant " + technique + " Steve", "tick 1");
    }

    private static boolean angelForm() {
        // Reads isAngelCT from the angel addon's player capability; a player without that
        // capability counts as not in angel form rather than failing.
        return player("Steve").getCapability(CursedfateRoslonAngelModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .map(v -> v.isAngelCT).orElse(false);
    }

    @Test
    void leavingTheTechniqueReplaysTheAddonsDeathListeners() {
        hosting("Angel", "Angel");
        // Binds ability 1 of the host page to hotbar key 1 and presses it, which switches the
        // angel form on; two ticks let it apply before the check.
        run("menu Steve", "click Ability 1", "click Hotbar 1", "key Steve 1", "tick 2");
        assertTrue(angelForm());
        // Five ticks off BrainTransplant is when the host is torn down (HolderLifeTest checks that
        // limit), and the angel form must end with it.
        run("/cursedfate SetTechnique Shrine Steve", "tick 5");
        assertFalse(angelForm());
    }

    @Test
    void switchingHostReplaysOnlyTheLeavingAddon() {
        hosting("Angel", "Angel");
        run("menu Steve", "click Ability 1", "click Hotbar 1", "key Steve 1", "tick 2");
        // The domain is entered before the switch, so the test can show that changing host to
        // TenShadows replays only Angel's death listener: the angel form ends, but the TenShadows
        // domain stays.
        InnateDomain.enter(player("Steve"));
        run("/cursedfate BrainTransplant TenShadows Steve", "tick 1");
        assertFalse(angelForm());
        assertTrue(InnateDomain.inside(player("Steve")));
    }

    @Test
    void informationOverloadKeepsSixtyPercentOfMeditationGains() {
        hosting("Shrine", "Shrine");
        // Widget 33 is slot 1's lock toggle, so Shrine's first ability stays locked while
        // LimitLess is hosted; sneaking through 45 ticks brings in the meditation whose regen is
        // measured below.
        run("menu Steve", "click 33", "/cursedfate BrainTransplant LimitLess Steve", "sneak Steve on", "tick 45");
        assertTrue(player("Steve").m_21023_(ModEffects.INFORMATION_OVERLOAD.get()));
        // Energy is dropped to 50, well below the cap, and one tick runs before the baseline, so
        // the measured tick is a steady one, e.g. each tick adds 0.75 x 0.6 = 0.45.
        vars("Steve").CursedEnegry = 50;
        run("tick 1");
        double before = vars("Steve").CursedEnegry;
        run("tick 1");
        // natural regen 0.25 and meditation 0.5 a tick, each cut by 40%
        assertEquals(before + 0.75 * 0.6, vars("Steve").CursedEnegry, 1e-9);
    }

    @Test
    void effectsTheLeavingAddonsDeathListenerClearedComeBackButItsOwnStayGone() {
        hosting("TenShadows", "TenShadows");
        // Amplifier 1 for 600 ticks is the vanilla effect the leaving addon's death listener
        // clears; MEGUNA, with duration -1 and hidden, is the addon's own effect.
        player("Steve").m_7292_(new MobEffectInstance(MobEffects.f_19605_, 600, 1));
        player("Steve").m_7292_(new MobEffectInstance(com.tenshadows.addon.TenShadowsMod.MEGUNA.get(), -1, 0, false, false));
        run("/cursedfate BrainTransplant LimitLess Steve");
        // After the switch the vanilla effect is back with its amplifier 1 intact, while MEGUNA is
        // absent.
        assertEquals(1, player("Steve").m_21124_(MobEffects.f_19605_).m_19564_());
        assertNull(player("Steve").m_21124_(com.tenshadows.addon.TenShadowsMod.MEGUNA.get()));
    }

    @Test
    void heldAddonAbilityTicksAtTheDamageMastery() {
        // Own mastery 60 and hosted mastery 20 sit on either side of 50, so the guard amplifier
        // shows which of the two the ability read.
        hosting("BlueOni", "BlueOni", 60, 20);
        run("menu Steve", "click Ability 2", "click Hotbar 1", "key Steve 1", "tick 1");
        // Human Shield's guard is heavier from mastery 50: the holder's 60, not the host's 20
        assertEquals(3, player("Steve").m_21124_(MobEffects.f_19606_).m_19564_());
        // InnateMastery still reads the host's 20 after the cast, so the damage mastery applies
        // only while the ability runs.
        assertEquals(20.0, vars("Steve").InnateMastery);
    }

    @Test
    void newShadowStyleDomainCutsOutsideACastAtTheDamageMastery() {
        // Own 100 and hosted 90 give different cuts: with 90 it would be 12 x 1.9 x 0.8 = 18.24,
        // but with 100 it is 19.2, which leaves about 0.8 of the target's 20 health.
        hosting("NewShadowStyle", "NewShadowStyle", 100, 90);
        run("menu Steve", "click Ability 6", "click Hotbar 1", "key Steve 1", "tick 2");
        // 12 x (1 + 100/100) from the holder's mastery (not 90), x 0.8 for a host
        assertPrinted("health 0.7999", run("spawn cursedfate:yuji_itadori 1 64 0", "tick 1", "show cursedfate:yuji_itadori"));
    }
}
