package com.qualatro.braintransplant;

import static com.qualatro.braintransplant.MaximumOutputTest.bind;
import static com.qualatro.braintransplant.MaximumOutputTest.clientVars;
import static com.qualatro.braintransplant.MaximumOutputTest.drawn;
import static com.qualatro.braintransplant.MaximumOutputTest.host;
import static com.qualatro.braintransplant.MaximumOutputTest.owners;
import static com.qualatro.braintransplant.MaximumOutputTest.rehost;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bless.naoyaaddon.NaoyaAddonMod;
import com.bless.naoyaaddon.client.ClientPackets;
import com.bless.naoyaaddon.network.PlayerVars;
import com.bless.naoyaaddon.skills.AbilityIcons;
import com.bless.naoyaaddon.skills.DashSkills;

import net.minecraft.client.Minecraft;
import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Maximum Output of a holder borrowing Projection Sorcery (Naoya addon) or Rem's technique. */
class MaximumOutputModsTest extends GameTest {
    @Override
    protected String[] mods() {
        return new String[] {"--mods", "naoyaaddon,cf_rezero_rem"};
    }

    private static boolean projectionMaximumOutput() {
        return player("Steve").getCapability(PlayerVars.PLAYER_VARIABLES_CAPABILITY, null).orElse(null).MaxOutputActive;
    }

    @Test
    void projectionSorceryMaximumOutputFollowsOwnership() {
        host("LimitLess");
        bind(5, 3);
        run("click 37"); // LimitLess's Maximum Output stays bound (off) on key 3
        rehost("ProjectionSorcery");
        bind(6, 1);
        bind(3, 2);
        run("key Steve 1", "tick 5");
        assertTrue(projectionMaximumOutput(), "the addon's tick keeps an owner's Maximum Output");
        assertTrue(vars("Steve").MaximumOutput);
        assertEquals("[\"ProjectionSorcery\"]", owners());
        String keys = drawn("Keys:");
        assertTrue(keys.matches(".*Keys: \\d+\\* \\d+ 5 0.*"), () -> "owned slot toggled, LimitLess's not lit: " + keys);

        // Tracing on cooldown, then sneak: the addon's own switch, run as Projection Sorcery.
        run("key Steve 2", "tick 2", "sneak Steve on", "tick 2");
        assertFalse(projectionMaximumOutput());
        assertFalse(vars("Steve").MaximumOutput);
        assertEquals("null", owners());
        // The switch-off unlights the slot, so a later host change presses nothing back on.
        String after = drawn("Keys:");
        assertTrue(after.matches(".*Keys: \\d+ \\d+ 5 0.*"), () -> "no slot toggled: " + after);
        run("tick 230");
        assertFalse(run("/cursedfate BrainTransplant BlueOni Steve").contains("Maximum Output on"));
    }

    @Test
    void remOniModeRunsForAHolderBorrowingRem() {
        host("BlueOni");
        bind(6, 1);
        run("key Steve 1", "tick 5");
        assertPrinted("effect minecraft:strength", run("show Steve MaximumOutput"));
        assertTrue(vars("Steve").MaximumOutput);
        assertEquals("[\"BlueOni\"]", owners());

        assertPrinted("Oni Mode ended", run("tick 400"));
        assertFalse(vars("Steve").MaximumOutput);
        assertFalse(clientVars().MaximumOutput);
        assertEquals("null", owners());
    }

    @Test
    void clientHudIconsPassivesAndMenuReadTheStableTechnique() {
        host("ProjectionSorcery");
        bind(6, 1);
        // The cast's held syncs go out while the disguise still shows the host technique, so the
        // client's copy reads ProjectionSorcery until the next tick; the stable one stays BrainTransplant.
        run("key Steve 1");
        assertEquals("ProjectionSorcery", clientVars().Technique);
        assertPrinted("Technique: BrainTransplant", drawn("Technique"));
        assertEquals("ProjectionSorcery", clientVars().Technique, "the menu puts the copy's technique back");
        assertFalse(DashSkills.hasProjectionSorcery(Minecraft.getInstance().f_91074_), "client passives");
        NaoyaAddonMod.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player("Steve")), new ClientPackets.IconsMessage());
        assertFalse(AbilityIcons.showsProjectionIcons(), "icons packet keeps the default icons");

        // Now a Projection Sorcery user (Maximum Output still on) binds it to key 2: the HUD marks the
        // slot, and keeps it marked when a sync shows a swapped technique (set here as the Kusakabe
        // sword disguise's sync would; that mod is off in this class).
        run("/cursedfate SetTechnique ProjectionSorcery Steve", "tick 2");
        vars("Steve").InnateMastery = 100;
        run("menu Steve", "click Innate", "tick 1", "menu Steve", "click Ability 6", "click Hotbar 2", "tick 2");
        assertPrinted("[render] text \"MAX\" at 40,2", run("render"));
        clientVars().Technique = "NewShadowStyle";
        assertPrinted("[render] text \"MAX\" at 40,2", run("render"));
    }
}
