/*
 * Tests how a Brain Transplant holder's Maximum Output is owned, hidden during other techniques'
 * casts, restored, and shown on the hotbar. A static block registers three Forge listeners once,
 * when the class loads. Each listener forwards to a swappable static hook (onHurt, onDomainGone,
 * onTickStart) that does nothing until a test sets it around one step and then resets it, so it
 * can record the server flag and the client copy at that moment. Owners live as a list under
 * OWNERS in PlayerPersisted, and a missing tag reads as "null". The helpers here are
 * package-visible and also used by MaximumOutputModsTest.
 */
package com.qualatro.braintransplant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cursedfate.entity.DomainExpansionEntityEntity;
import cursedfate.network.CursedfateModVariables;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.junit.jupiter.api.Test;

/** Maximum Output of a Brain Transplant holder: its owners, the hotbar display and the bind rule. */
class MaximumOutputTest extends GameTest {
    /**
     * Key of the owners list in PlayerPersisted; its string form, such as ["LimitLess"], is what
     * owners() compares against.
     */
    static final String OWNERS = "cursedfate_brain_transplant_maxoutput_owners";
    /**
     * The hooks start as no-ops, and each test puts them back to no-ops after use, because the
     * listeners stay on the global bus for every later test.
     */
    private static Consumer<LivingHurtEvent> onHurt = e -> { };
    private static Runnable onTickStart = () -> { };
    private static Runnable onDomainGone = () -> { };

    static {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingHurtEvent.class, e -> onHurt.accept(e));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, EntityLeaveLevelEvent.class, e -> {
            // The hook runs only for a DomainExpansionEntityEntity that passes the level check, so
            // other entities leaving the level do nothing.
            if (e.getEntity() instanceof DomainExpansionEntityEntity d && !d.m_9236_().m_5776_()) onDomainGone.run();
        });
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.PlayerTickEvent.class, e -> {
            // Only the START phase is forwarded, so the hook sees the state before that tick's
            // processing.
            if (e.phase == TickEvent.Phase.START && !e.player.m_9236_().m_5776_()) onTickStart.run();
        });
    }

    /** Steve holds Brain Transplant (with full cursed energy) and hosts the technique at mastery 100. */
    static void host(String technique) {
        run("join Steve op", "/cursedfate SetTechnique LimitLess Steve", "/cursedfate SetTechnique BrainTransplant Steve");
        rehost(technique);
    }

    static void rehost(String technique) {
        run("/cursedfate BrainTransplant " + technique + " Steve", "tick 2");
        // Mastery is set after the host command and its two ticks, because hosting replaces
        // InnateMastery (HolderLifeTest sees it drop to 0).
        vars("Steve").InnateMastery = 100;
    }

    /** Binds host menu slot n to hotbar key k through the main menu. */
    static void bind(int menuSlot, int key) {
        // Widget 32 opens the host page from the main menu; clicking the ability arms a bind, and
        // clicking the hotbar slot places it.
        run("menu Steve", "click 32", "click Ability " + menuSlot, "click Hotbar " + key);
    }

    static String drawn(String prefix) {
        // Renders the menu and returns the first text line that begins with the prefix, or "" if
        // none does.
        for (String line : run("menu Steve", "render").split("\n"))
            if (line.startsWith("[render] text \"" + prefix)) return line;
        return "";
    }

    static CursedfateModVariables.PlayerVariables clientVars() {
        // Reads the local client player's copy of the variables, which can lag behind or differ
        // from the server's; null if that capability is absent.
        return Minecraft.getInstance().f_91074_.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }

    static String owners() {
        // Concatenating with "" turns a missing tag into the text "null" instead of throwing.
        return player("Steve").getPersistentData().m_128469_("PlayerPersisted").m_128423_(OWNERS) + "";
    }

    @Test
    void maximumOutputBelongsToTheTechniqueThatSwitchedItOnUntilAnUnlockedHostChange() {
        host("LimitLess");
        bind(5, 1);
        run("key Steve 1", "tick 2");
        assertTrue(vars("Steve").MaximumOutput);
        assertEquals("[\"LimitLess\"]", owners());
        assertEquals(Set.of("LimitLess"), ClientBrainTransplantState.getMaximumOutputOwners());

        // Hosting Shrine without a lock is an unlocked host change, which ends Maximum Output on
        // both sides and empties the owners.
        run("/cursedfate BrainTransplant Shrine Steve", "tick 2");
        assertFalse(vars("Steve").MaximumOutput);
        assertFalse(clientVars().MaximumOutput);
        assertEquals("null", owners());
        assertEquals(Set.of(), ClientBrainTransplantState.getMaximumOutputOwners());
    }

    @Test
    void castByANonOwnerRunsWithTheFlagHidden() {
        host("LimitLess");
        bind(5, 1);
        run("key Steve 1", "tick 2", "menu Steve", "click 32", "click 37"); // lock Maximum Output
        rehost("Shrine");
        assertTrue(vars("Steve").MaximumOutput, "a locked owner keeps Maximum Output through the host change");
        bind(1, 2);
        run("spawn cursedfate:yuji_itadori 0.5 64 3");
        List<Boolean> during = new ArrayList<>();
        // Each hurt event during the cast appends the server flag and then the client flag, so one
        // hit gives the two-item list checked below.
        onHurt = e -> {
            during.add(vars("Steve").MaximumOutput);
            during.add(clientVars().MaximumOutput);
        };
        assertPrinted("Dismantle hit", run("key Steve 2"));
        onHurt = e -> { };
        assertEquals(List.of(false, true), during, "flag during Shrine's cast: off on the server, still on for the client");
        assertTrue(vars("Steve").MaximumOutput);
        assertTrue(clientVars().MaximumOutput);
        assertEquals("[\"LimitLess\"]", owners());
    }

    @Test
    void hijackByANonOwnerHostHoldsItsSyncsWithoutTheDamageMasteryScope() {
        host("LimitLess");
        bind(5, 1);
        run("key Steve 1", "tick 2", "menu Steve", "click 32", "click 37"); // lock Maximum Output
        rehost("Shrine");
        // Enough energy for Shrine's domain and the later Hijack, so neither is refused for cost.
        vars("Steve").CursedEnegry = 10000;
        run("menu Steve", "click 32", "button Steve 21", "button Steve 5", "key Steve 2", "tick 1"); // Shrine's domain
        run("button Steve 0", "button Steve 16", "button Steve 6"); // Hijack on key 3
        run("spawn cursedfate:yuji_itadori 0.5 64 3", "kill yuji_itadori");
        // Hijack (no damage-mastery hold) switches host, which closes the domain after its cooldown sync.
        List<Boolean> during = new ArrayList<>();
        // Records the flags when the domain entity leaves the level, which happens during the host
        // switch that Hijack triggers.
        onDomainGone = () -> {
            during.add(vars("Steve").MaximumOutput);
            during.add(clientVars().MaximumOutput);
        };
        run("key Steve 3");
        onDomainGone = () -> { };
        assertEquals(List.of(false, true), during, "flag while the domain closes: off on the server, still on for the client");
        assertTrue(clientVars().MaximumOutput);
        assertEquals("[\"LimitLess\"]", owners());
    }

    @Test
    void leftoverDisguiseIsLiftedAtTickStart() {
        host("LimitLess");
        bind(5, 1);
        run("key Steve 1", "tick 2");
        // A cast cut short leaves the flag hidden and its marker set.
        vars("Steve").MaximumOutput = false;
        player("Steve").getPersistentData().m_128379_("cursedfate_brain_transplant_maxoutput_disguised", true);
        List<Boolean> atStart = new ArrayList<>();
        // Both flags must already be true at the start of the next tick, before that tick runs
        // anything else.
        onTickStart = () -> atStart.add(vars("Steve").MaximumOutput && clientVars().MaximumOutput);
        run("tick 1");
        onTickStart = () -> { };
        assertEquals(List.of(true), atStart);
    }

    @Test
    void hotbarShowsAnOwnedMaximumOutputSlotLitAndToggled() {
        host("LimitLess");
        bind(5, 1);
        run("click Switch Preset");
        bind(5, 1);
        // Slot 5 is bound on both presets, pressed on the second, and then the first preset is
        // shown again.
        run("key Steve 1", "tick 2", "click Switch Preset");
        assertFalse(vars("Steve").toggledability1, "only the second preset's slot was switched on");
        // "5*!" is the owned slot drawn lit and toggled even on the preset that was not pressed,
        // although its toggle flag stays off.
        assertPrinted("Keys: 5*! 0", drawn("Keys:"));
    }

    @Test
    void bindingASecondMaximumOutputIsRefusedWhileOneIsOwned() {
        host("LimitLess");
        bind(5, 1);
        run("key Steve 1", "tick 2", "click Switch Preset");
        bind(5, 1);
        // The second bind is refused: AbilityNum12 stays 0, and preset 2's hotbar draws empty.
        assertEquals(0.0, vars("Steve").AbilityNum12);
        assertPrinted("Hotbar (preset 2): 0 0", drawn("Hotbar"));
    }

    @Test
    void bindingAnotherMaximumOutputClearsTheIdleOne() {
        host("LimitLess");
        bind(5, 1);
        run("click 37"); // lock LimitLess's Maximum Output so it stays bound
        rehost("BloodManipulation");
        // After locking and hosting BloodManipulation, LimitLess's idle Maximum Output is still on
        // key 1.
        assertPrinted("Hotbar: 5 0", drawn("Hotbar"));
        bind(5, 2);
        // Binding Blood Manipulation's slot 5 to key 2 clears key 1 to 0 and puts 91 on key 2.
        assertPrinted("Hotbar: 0 91 0", drawn("Hotbar"));
    }
}
