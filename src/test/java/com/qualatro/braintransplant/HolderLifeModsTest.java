package com.qualatro.braintransplant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cursedfate_roslon_angel.network.CursedfateRoslonAngelModVariables;
import com.tenshadows.addon.tenshadows.InnateDomain;

import org.junit.jupiter.api.Test;

/** A holder's life with technique addons and cfaddmod's meditation switched on. */
class HolderLifeModsTest extends GameTest {

    @Override
    protected String[] mods() {
        return new String[] {"--mods", "huragans_cursed_fate_addon,cf_rezero_rem,cursedfate_roslon_angel,kusakabe_ct,cfaddmod"};
    }

    /** Steve holds Brain Transplant and hosts {@code technique} at full mastery and energy. */
    private static void hosting(String technique, String stored) {
        run("join Steve op", "/cursedfate SetTechnique LimitLess Steve", "/cursedfate SetTechnique BrainTransplant Steve");
        player("Steve").getPersistentData().m_128469_("PlayerPersisted")
                .m_128347_("cursedfate_brain_transplant_saved_mastery_" + stored, 100);
        run("/cursedfate BrainTransplant " + technique + " Steve", "tick 1");
    }

    private static boolean angelForm() {
        return player("Steve").getCapability(CursedfateRoslonAngelModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .map(v -> v.isAngelCT).orElse(false);
    }

    @Test
    void leavingTheTechniqueReplaysTheAddonsDeathListeners() {
        hosting("Angel", "Angel");
        run("menu Steve", "click Ability 1", "click Hotbar 1", "key Steve 1", "tick 2");
        assertTrue(angelForm());
        run("/cursedfate SetTechnique Shrine Steve", "tick 5");
        assertFalse(angelForm());
    }

    @Test
    void switchingHostReplaysOnlyTheLeavingAddon() {
        hosting("Angel", "Angel");
        run("menu Steve", "click Ability 1", "click Hotbar 1", "key Steve 1", "tick 2");
        InnateDomain.enter(player("Steve"));
        run("/cursedfate BrainTransplant TenShadows Steve", "tick 1");
        assertFalse(angelForm());
        assertTrue(InnateDomain.inside(player("Steve")));
    }

    @Test
    void informationOverloadKeepsSixtyPercentOfMeditationGains() {
        hosting("Shrine", "Shrine");
        run("menu Steve", "click 33", "/cursedfate BrainTransplant LimitLess Steve", "sneak Steve on", "tick 45");
        assertTrue(player("Steve").m_21023_(ModEffects.INFORMATION_OVERLOAD.get()));
        vars("Steve").CursedEnegry = 50;
        run("tick 1");
        double before = vars("Steve").CursedEnegry;
        run("tick 1");
        // natural regen 0.25 and meditation 0.5 a tick, each cut by 40%
        assertEquals(before + 0.75 * 0.6, vars("Steve").CursedEnegry, 1e-9);
    }
}
