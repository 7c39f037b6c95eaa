/*
 * Checks the host menu with the Auras, Mechamaru and Kusakabe addons loaded. It covers the host
 * icon drawn from the aura colour's recoloured texture, and NewShadowStyle's page filled from
 * AddonTechniqueRegistry with abilities beyond the holder's mastery marked. It also covers a
 * holder hosting Puppet Manipulation who, once moved into a puppet, gets no host button and sees
 * Puppet Manipulation on the Innate page.
 */
package com.qualatro.braintransplant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.qualatro.addonpatcher.AddonTechniqueRegistry;
import com.qualatro.braintransplant.network.BrainTransplantNetwork;
import com.qualatro.braintransplant.network.OpenSecondaryMenuPacket;

import org.junit.jupiter.api.Test;

/** The Host menu with Auras, Mechamaru compat and an addon technique (Kusakabe's NewShadowStyle) loaded. */
class MenuModsTest extends GameTest {

    @Override
    protected String[] mods() {
        return new String[] {"--mods", "cursedfate_auras,mechamaru_additions,kusakabe_ct"};
    }

    private static void host(String technique, double mastery) {
        holder("Steve");
        run("/cursedfate BrainTransplant " + technique + " Steve");
        // Mastery is set after the host command so the hosting step does not overwrite it.
        vars("Steve").InnateMastery = mastery;
    }

    @Test
    void hostIconTakesTheAuraColour() {
        host("Shrine", 0);
        vars("Steve").CursedEnergyColour = "Red";
        String out = run("menu Steve", "click secondarytechnique", "render");
        assertPrinted("blit cursedfate_auras:textures/recolor/red/cursedfate/textures/screens/shrineicon.png at 59,27", out);
    }

    @Test
    void addonTechniquePageComesFromTheRegistryGatedByMastery() {
        host("NewShadowStyle", 15);
        String out = run("menu Steve", "click secondarytechnique", "render");
        int base = AddonTechniqueRegistry.find("NewShadowStyle").virtualIdBase();
        // Addon abilities take ids offset from the technique's virtualIdBase, so slot 2 holds base
        // + 1; slot 3 holds 7.0 and, at mastery 15, draws Counter Cut with its mastery 35
        // requirement.
        assertEquals(base + 1.0, vars("Steve").MenuAbilitySlotId2);
        assertEquals(7.0, vars("Steve").MenuAbilitySlotId3);
        assertPrinted("3: Counter Cut §r| Requires Mastery 35!", out);
        assertEquals("BrainTransplant", vars("Steve").Technique);
    }

    @Test
    void mechamaruFormHidesHostButtonAndInnateIsPuppetManipulations() {
        // The quotes keep the two-word technique as one command argument.
        host("\"Puppet Manipulation\"", 0);
        run("menu Steve", "click secondarytechnique", "click Ability 1", "click Hotbar 1",
                "spawn mechamaru_additions:puppet 0.5 64 2");
        vars("Steve").CursedEnegry = 100;
        assertPrinted("Transferred into puppet", run("key Steve 1"));
        String out = run("menu Steve", "click Innate", "render");
        assertFalse(out.contains("secondarytechnique.png"), out);
        assertFalse(out.contains("lock.png"), out);
        assertPrinted("puppetmanipulationicon.png", out);
        assertEquals(44.0, vars("Steve").MenuAbilitySlotId1);
        // Slot 2 is set to 123 before the open packet; it still reads 123 afterwards, so the
        // packet leaves the page alone while Steve is in puppet form.
        vars("Steve").MenuAbilitySlotId2 = 123;
        BrainTransplantNetwork.CHANNEL.sendToServer(new OpenSecondaryMenuPacket());
        run("show Steve Menu");
        assertEquals(123.0, vars("Steve").MenuAbilitySlotId2);
    }
}
