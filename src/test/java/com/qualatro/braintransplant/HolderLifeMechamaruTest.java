/*
 * Loads the mechamaru_additions mod and checks how a Brain Transplant holder uses puppet bodies.
 * Entering a puppet stores the outer hotbar cooldowns in persisted player data and clears the
 * bindings, while leaving restores them. Setup saves full mastery under the stored technique name
 * before hosting, binds the chosen menu ability to key 1 and spawns a puppet. Switching puppets
 * keeps the hotbar and stores each left body's cooldowns under that puppet's id.
 */
package com.qualatro.braintransplant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** A holder entering, leaving and casting from Mechamaru puppet bodies. */
class HolderLifeMechamaruTest extends GameTest {

    @Override
    protected String[] mods() {
        return new String[] {"--mods", "mechamaru_additions"};
    }

    /** Steve holds Brain Transplant, hosts {@code technique} at full mastery and binds menu ability {@code n} to key 1. */
    private static void hosting(String technique, String stored, int n) {
        run("join Steve op", "/cursedfate SetTechnique LimitLess Steve", "/cursedfate SetTechnique BrainTransplant Steve");
        // Mastery is saved under the spaced name before the host switch, so hosting starts at 100.
        player("Steve").getPersistentData().m_128469_("PlayerPersisted")
                .m_128347_("cursedfate_brain_transplant_saved_mastery_" + stored, 100);
        run("/cursedfate BrainTransplant " + technique + " Steve", "tick 1", "menu Steve", "click Ability " + n, "click Hotbar 1",
                "spawn mechamaru_additions:puppet 3 64 0");
    }

    @Test
    void enteringAndLeavingAPuppetSwapsTheHotbarAndCountsStoredCooldowns() {
        hosting("PuppetManipulation", "Puppet Manipulation", 1);
        run("key Steve 1", "tick 1");
        assertTrue(vars("Steve").InMechamaruForm);
        // Entering stores 6.0 as the outer cooldown and clears slot 1 inside the puppet.
        assertEquals(6.0, outerCooldown1(), 1e-9);
        assertEquals(0.0, vars("Steve").AbilityNum1);
        run("menu Steve", "click Ability 1", "click Hotbar 2", "tick 20", "key Steve 2");
        // Pressing key 2 to leave sets 9.6 in the puppet's slot 2.
        assertEquals(9.6, vars("Steve").abilitycooldown2, 1e-9);
        run("tick 1");
        assertEquals(44.0, vars("Steve").AbilityNum1);
        assertEquals(0.0, vars("Steve").AbilityNum2);
        // Back outside, slot 1 holds 44 again and shows cooldown 5.
        assertEquals(5.0, vars("Steve").abilitycooldown1);
    }

    @Test
    void puppetEnteredThroughTheCopyCarrierCoolsDownLonger() {
        hosting("CursedPartners", "Cursed Partners", 3);
        run("/cursedfate BrainTransplantCopy PuppetManipulation Steve", "key Steve 1", "tick 1");
        assertTrue(vars("Steve").InMechamaruForm);
        // The same entry through the copy carrier stores 6.5 instead of 6.0.
        assertEquals(6.5, outerCooldown1(), 1e-9);
    }

    @Test
    void switchingPuppetsKeepsTheHotbarAndLeavesEachBodyItsCooldowns() {
        hosting("PuppetManipulation", "Puppet Manipulation", 1);
        run("spawn mechamaru_additions:puppet 7 64 0", "key Steve 1", "tick 1", "menu Steve", "click Ability 1", "click Hotbar 2", "tick 20");
        String first = MechamaruHotbarSwap.currentPuppetId(player("Steve"));
        run("key Steve 2");
        // Switching puppets leaves 3.6 in slot 2.
        assertEquals(3.6, vars("Steve").abilitycooldown2, 1e-9);
        run("tick 1");
        assertNotEquals(first, MechamaruHotbarSwap.currentPuppetId(player("Steve")));
        assertEquals(44.0, vars("Steve").AbilityNum2);
        assertEquals(0.0, vars("Steve").abilitycooldown2);
        // The new puppet starts slot 2 at 0, and the 3.6 is stored under the first puppet's id.
        assertEquals(3.6, persisted().m_128459_("cursedfate_brain_transplant_mecha_puppet_cd_" + first + "_2"), 1e-9);
    }

    private static net.minecraft.nbt.CompoundTag persisted() {
        return player("Steve").getPersistentData().m_128469_("PlayerPersisted");
    }

    private static double outerCooldown1() {
        return persisted().m_128459_("cursedfate_brain_transplant_mecha_outer_cd_1");
    }
}
