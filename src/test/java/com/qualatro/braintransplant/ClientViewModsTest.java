/*
 * Checks the client view with four optional mods loaded. It reads pixels back from the shared
 * ability atlas to follow an addon technique's icons through colour changes, checks that a killed
 * addon boss lies still, and checks for the regen penalty line in a tooltip.
 */
package com.qualatro.braintransplant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.qualatro.addonpatcher.AtlasDimensions;
import com.qualatro.addonpatcher.ClientTechniqueRegistry;
import com.qualatro.addonpatcher.TechniqueEntry;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;

import org.junit.jupiter.api.Test;

/** The client view with Kusakabe CT, Auras, the cursed-bosses addon and AttributesLib loaded. */
class ClientViewModsTest extends GameTest {
    @Override
    protected String[] mods() {
        return new String[] {"--mods", "kusakabe_ct,cursedfate_auras,cfbosses,attributeslib"};
    }

    /** ABGR pixel at the top-left of each of the technique's six atlas cells, as one string. */
    private static String cells(String technique) {
        // orElseThrow fails the test at once if the technique is not registered. The loop below
        // treats virtualIdBase as the first of six consecutive atlas cells.
        TechniqueEntry entry = ClientTechniqueRegistry.all().stream().filter(e -> e.technique().equals(technique)).findFirst().orElseThrow();
        // The cast assumes the atlas was already replaced by a DynamicTexture, which
        // ClientViewTest checks. Pixels are read from its CPU-side NativeImage.
        NativeImage atlas = ((DynamicTexture) Minecraft.getInstance().m_91097_().m_118506_(ClientViewTest.ATLAS)).m_117991_();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            int cell = entry.virtualIdBase() + i;
            // %08X gives each pixel a fixed eight-digit token, so six cells join into one
            // space-separated string once trim removes the last space.
            out.append(String.format("%08X ", atlas.m_84985_(AtlasDimensions.cellX(cell), AtlasDimensions.cellY(cell))));
        }
        return out.toString().trim();
    }

    @Test
    void addonIconsArePatchedIntoTheirCellsInTheAuraColour() {
        run("join Steve", "tick");
        // Kusakabe's own atlas is blue, its red aura variant red.
        assertEquals("FFFF0000 FFFF0000 FFFF0000 FFFF0000 FFFF0000 FFFF0000", cells("NewShadowStyle"));
        // The colour is changed in the player variables and synced, and a tick runs before the
        // cells are read again, so the client sees the new colour.
        vars("Steve").CursedEnergyColour = "Red";
        vars("Steve").syncPlayerVariables(player("Steve"));
        run("tick");
        assertEquals("FF0000FF FF0000FF FF0000FF FF0000FF FF0000FF FF0000FF", cells("NewShadowStyle"));
        vars("Steve").CursedEnergyColour = "Purple";
        vars("Steve").syncPlayerVariables(player("Steve"));
        run("tick");
        assertEquals("FFFF0000 FFFF0000 FFFF0000 FFFF0000 FFFF0000 FFFF0000", cells("NewShadowStyle"), "no purple variant: plain icons");
    }

    @Test
    void humanoidBossBodyLiesFlatWithFrozenLimbs() {
        run("join Steve op", "spawn cfbosses:cursed_boss 3 64 0", "kill cfbosses:cursed_boss by Steve", "tick");
        // Group 1 captures the pose word and group 2 the whole limbs token, so two frames can be
        // compared as plain text.
        Pattern body = Pattern.compile("cfbosses:cursed_boss #\\d+ texture=\\S+ pose=(\\w+) (limbs=\\S+)");
        Matcher first = body.matcher(run("render"));
        // The find result is ignored; if nothing matches, group() throws IllegalStateException and
        // the test fails.
        first.find();
        assertEquals("lying", first.group(1));
        // 17 ticks pass between the two frames, and the limb text must be identical across them.
        run("tick 17");
        Matcher later = body.matcher(run("render"));
        later.find();
        assertEquals(first.group(2), later.group(2), "limbs do not move on a body");
    }

    @Test
    void informationOverloadTooltipShowsTheRegenPenalty() {
        holder("Steve");
        run("join Alex op 0.5 64 2.5", "join Lea op 0.5 64 3.5", "/cursedfate SetTechnique Shrine Alex",
                "/cursedfate SetTechnique LimitLess Lea");
        // The second hijack comes after a menu click and a cooldown reset, and only the frame that
        // follows it is checked for the -40% line.
        ClientViewTest.hijack("Steve", "Alex");
        run("menu Steve", "click 33", "/cursedfate ResetCooldown Steve");
        ClientViewTest.hijack("Steve", "Lea");
        assertPrinted("-40% CE Regen", run("render"));
    }
}
