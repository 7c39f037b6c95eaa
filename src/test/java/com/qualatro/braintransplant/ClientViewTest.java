/*
 * Checks what the client draws and remembers in the base setup. This covers disguised players,
 * corpses and boss bodies drawn lying and frozen, the Hijack icon patched into the ability atlas,
 * the weight debug square, and client state mirrored from the server. The static members hijack,
 * assertMatches, newest and ATLAS are shared, and the other client-view tests call them through
 * this class. Tests check the text of a rendered frame, client caches such as ClientCorpses and
 * ClientBrainTransplantState, or texture upload counts.
 */
package com.qualatro.braintransplant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;

import standin.Host;

/** What the client shows: disguises, corpses, boss bodies, the Hijack icon, the debug square, client state. */
class ClientViewTest extends GameTest {
    /**
     * The base ability atlas that tests look up in the client texture manager to inspect the
     * patched icons.
     */
    static final ResourceLocation ATLAS = new ResourceLocation("cursedfate", "textures/screens/abilities.png");

    /** Binds Hijack to key 1 through the Innate menu, kills the victim standing ahead and hijacks it. */
    static void hijack(String holder, String victim) {
        // Order matters: the binding comes before the kill, key 1 is pressed only after the victim
        // has died, and one tick then lets the press be handled.
        run("button " + holder + " 0", "button " + holder + " 16", "button " + holder + " 4",
                "kill " + victim + " by " + holder, "key " + holder + " 1", "tick");
    }

    static void assertMatches(String regex, String output) {
        // find() accepts a match anywhere, so one pattern can pick out a single entity line from a
        // whole frame. The failure message is built only on failure and prints the full output.
        assertTrue(Pattern.compile(regex).matcher(output).find(), () -> "expected /" + regex + "/ in:\n" + output);
    }

    @Test
    void disguisedPlayerIsDrawnAsTheTargetUntilTheClientLogsOut() throws Exception {
        run("join Eve op", "join Bob op", "join Lea op 0.5 64 2.5", "/gamerule doHardcorePossession true",
                "/cursedfate SetTechnique BrainTransplant Bob", "/cursedfate SetTechnique LimitLess Lea");
        // Lea's client shows only her hat layer (the game's model customisation byte).
        Field parts = Player.class.getDeclaredField("f_36089_");
        // The field is private, so it is opened first; get(null) works because the field is static
        // and holds the accessor, not the byte.
        parts.setAccessible(true);
        @SuppressWarnings("unchecked")
        EntityDataAccessor<Byte> accessor = (EntityDataAccessor<Byte>) parts.get(null);
        // 0x40 has a single bit set, and the frame later reports exactly parts=hat.
        player("Lea").m_20088_().m_135381_(accessor, (byte) 0x40);
        hijack("Bob", "Lea");

        String frame = run("render");
        assertPrinted("entity player Bob model=slim cape=none parts=hat texture=minecraft:textures/entity/alex.png", frame);
        // The disguise replaces the name tag as well as the model.
        assertPrinted("nametag \"Lea\" over player Bob", frame);
        // With Lea gone from the player list the look comes from the disguise registry.
        run("leave Lea");
        // The frame must be unchanged after Lea leaves, so the look cannot depend on her being
        // online.
        assertPrinted("entity player Bob model=slim cape=none parts=hat texture=minecraft:textures/entity/alex.png", run("render"));

        // The disguise ends while Eve is away; her client must not keep the old one.
        run("leave Eve", "kill Bob", "respawn Bob", "join Eve");
        // Eve rejoins after Bob's death has ended the disguise, so she must get Bob's own default
        // model, parts and name, not a stale disguise.
        frame = run("render");
        assertPrinted("entity player Bob model=default cape=none parts=cape,jacket", frame);
        assertPrinted("nametag \"Bob\" over player Bob", frame);
    }

    @Test
    void playerCorpseIsItsOwnerLyingFlatWithoutNameTag() {
        holder("Steve");
        run("join Alex op 0.5 64 2.5", "/cursedfate SetTechnique LimitLess Alex", "kill Alex by Steve", "tick");
        String frame = run("render");
        // The corpse line must show Alex's player form lying flat, and no name tag line may target
        // the corpse entity.
        assertMatches("entity cursedfate_brain_transplant:corpse #\\d+ as player Alex model=default .* pose=lying", frame);
        assertFalse(frame.contains("over cursedfate_brain_transplant:corpse"), frame);
    }

    @Test
    void bossBodyLiesFlatAndFrozenWhileMarked() {
        run("join Steve op", "spawn cursedfate:yuji_itadori 3 64 0", "tick");
        // Baseline before the kill: the live boss stands and idles.
        assertMatches("yuji_itadori #\\d+ .* pose=upright movement=idle", run("render"));
        run("kill cursedfate:yuji_itadori by Steve", "tick");
        Entity body = newest("cursedfate:yuji_itadori");
        // The body's own id goes into the pattern so only that entity's line can match. The
        // parentheses are escaped because they appear literally in the output.
        String lying = "yuji_itadori #" + body.m_19879_() + " .* pose=lying movement=none\\(stopped, held\\) procedure=none\\(stopped, held\\)";
        assertMatches(lying, run("render"));
        // The client forgets marks on respawn and logout; the server marks the body again for the new player.
        run("kill Steve", "respawn Steve");
        assertMatches(lying, run("render"));
        run("leave Steve");
        assertFalse(ClientCorpses.contains(body.m_19879_()));
        run("join Steve");
        assertMatches(lying, run("render"));
        // Once the body is gone from the client level its mark goes too.
        run("tick 300");
        assertFalse(ClientCorpses.contains(body.m_19879_()));
    }

    @Test
    void bossNamedAsCorpseStopsItsOwnAnimations() {
        run("join Steve op");
        // Each pair is an entity path and the exact custom name, colour code included.
        // GojoBrainTransplantEvents.isBody compares this same text for Gojo.
        for (String[] boss : new String[][] {{"shinjuku_showdown_gojoa", "§bGojo's Corpse"},
                {"shinjuku_showdown_sukunaa", "§4Sukuna's Corpse"}, {"yuji_itadori", "§6Yuji's Corpse"}}) {
            run("spawn cursedfate:" + boss[0]);
            newest("cursedfate:" + boss[0]).m_6593_(Component.m_237113_(boss[1]));
            run("tick");
            // The pattern requires plain "(stopped)", so a renamed boss must not show the "held"
            // state seen on a killed body.
            assertMatches(boss[0] + " #\\d+ .* movement=none\\(stopped\\) procedure=none\\(stopped\\)", run("render"));
        }
    }

    @Test
    void hijackIconIsPatchedIntoTheAtlasAgainAfterReload() {
        run("join Steve", "tick");
        AbstractTexture atlas = Minecraft.getInstance().m_91097_().m_118506_(ATLAS);
        assertInstanceOf(DynamicTexture.class, atlas);
        // The count is taken after the first patch. One more tick must not upload again, while a
        // reload must upload exactly once more.
        int uploads = atlas.uploads();
        run("tick");
        assertEquals(uploads, atlas.uploads(), "patched once per texture");
        run("reload", "tick");
        assertEquals(uploads + 1, atlas.uploads());
    }

    @Test
    void copyCarrierKeyKeepsTheCopyIcon() {
        holder("Steve");
        run("/cursedfate BrainTransplant CursedPartners Steve");
        vars("Steve").InnateMastery = 100;
        run("menu Steve", "click Innate", "click 32", "click Ability 3", "click Hotbar 2",
                "/cursedfate BrainTransplantCopy LimitLess Steve", "key Steve 2", "tick", "menu Steve");
        String frame = run("render");
        assertPrinted("Hotbar: 0 1 0", frame);
        assertPrinted("Keys: 0 53 0", frame);
    }

    @Test
    void debugSquareShowsTheHoldersWeight() {
        holder("Steve");
        run("join Alex op 0.5 64 2.5", "/cursedfate SetTechnique LimitLess Alex");
        // No square is drawn until the debugBrainTransplant gamerule is on. The fill colour must
        // change after a hijack, and the square disappears once Steve's technique is no longer
        // Brain Transplant.
        assertFalse(run("render").contains("fill 10,10"));
        run("/gamerule debugBrainTransplant true");
        assertPrinted("fill 10,10 to 30,30 color #FF00C000", run("render"));
        hijack("Steve", "Alex");
        assertPrinted("fill 10,10 to 30,30 color #FFE07000", run("render"));
        run("/cursedfate SetTechnique LimitLess Steve");
        assertFalse(run("render").contains("fill 10,10"), "only a holder sees it");
    }

    @Test
    void clientStateMirrorsTheServerAndForgetsOwnersAndHostsOnLogout() {
        holder("Steve");
        holder("Bob");
        run("join Alex op 0.5 64 2.5", "join Lea op 0.5 64 2.5", "/cursedfate SetTechnique LimitLess Alex",
                "/cursedfate SetTechnique Shrine Lea");
        hijack("Steve", "Alex");
        assertEquals("LimitLess", ClientBrainTransplantState.getUnlockedTechnique());
        vars("Steve").InnateMastery = 100;
        vars("Steve").CursedEnegry = 10000;
        // With mastery and energy raised, key 2 fires ability 5. Two ticks later the client's
        // maximum-output owners must be exactly LimitLess.
        run("menu Steve", "click 32", "click Ability 5", "click Hotbar 2", "key Steve 2", "tick 2");
        assertEquals(Set.of("LimitLess"), ClientBrainTransplantState.getMaximumOutputOwners());
        run("menu Steve", "click 32", "click 33");
        assertEquals("LimitLess", ClientBrainTransplantState.getLockedTechnique(1));
        hijack("Bob", "Lea");
        UUID bob = player("Bob").m_20148_();
        // Bob's host is keyed by his UUID on Steve's client, so one client tracks other holders'
        // hosts.
        assertEquals("Shrine", ClientBrainTransplantState.getHostOf(bob));
        // Steve's client is the one being queried. His logout must empty the owner set and make
        // getHostOf return an empty string, while the per-slot technique locks stay.
        run("leave Steve");
        assertEquals(Set.of(), ClientBrainTransplantState.getMaximumOutputOwners());
        assertEquals("", ClientBrainTransplantState.getHostOf(bob));
        assertEquals("LimitLess", ClientBrainTransplantState.getLockedTechnique(1), "locks are kept");
    }

    static Entity newest(String ref) {
        // Picks the live entity with the given registry id and the highest entity id, which is
        // taken as the newest, and skips removed entities. It returns null when nothing matches,
        // and only one server level is scanned.
        Entity found = null;
        for (Entity e : Host.server().m_129783_().entities())
            if (ref.equals(String.valueOf(net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()))) && !e.m_213877_()
                    && (found == null || e.m_19879_() > found.m_19879_())) found = e;
        return found;
    }
}
