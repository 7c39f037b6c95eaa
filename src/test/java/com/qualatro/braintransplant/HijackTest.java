/*
 * Tests how Brain Transplant makes bodies and takes them over. Player corpses appear only when a
 * holder kills a victim who has a technique. Boss mobs killed by anyone stay as marked, inert
 * bodies. The Hijack cast moves the holder into a body, switches the hosted technique and sets
 * cooldowns. Helpers find live entities by class or registry id and read the persistent marker
 * compound. The final test restarts the world several times to check how gamerules persist and how
 * hardcore possession disguises the holder.
 */
package com.qualatro.braintransplant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Bodies to take (player corpses, boss bodies) and the Hijack cast, its cooldown and hardcore possession. */
class HijackTest extends GameTest {

    /** A holder with Hijack (Innate page slot 1) bound to hotbar key 1. */
    private static void hijacker(String name) {
        holder(name);
        // These three buttons bind Innate page slot 1, Hijack, to hotbar key 1.
        run("button " + name + " 0", "button " + name + " 16", "button " + name + " 4");
    }

    /** Alex (technique Shrine) killed by Steve, standing 2 blocks in front of him, facing east. */
    private static void alexKilledBySteve() {
        run("join Alex 0.5 64 2.5", "/cursedfate SetTechnique Shrine Alex");
        // Steve is expected to end up with the 2.5 and 90 passed here after taking this body.
        player("Alex").m_7678_(0.5, 64, 2.5, 90, 0);
        run("kill Alex by Steve", "respawn Alex");
    }

    private static <T extends Entity> List<T> all(Class<T> type) {
        List<T> out = new ArrayList<>();
        // Entities for which m_213877_ is true are skipped, so removed bodies are not counted.
        for (Entity e : Host.server().m_129783_().entities()) if (type.isInstance(e) && !e.m_213877_()) out.add(type.cast(e));
        return out;
    }

    private static Entity newest(String typeId) {
        run("show " + typeId);
        // The reduce keeps the last matching entity in iteration order, which gives null when none
        // match.
        return all(Entity.class).stream().filter(e -> e.m_6095_() == net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES
                .getValue(new net.minecraft.resources.ResourceLocation(typeId))).reduce((a, b) -> b).orElse(null);
    }

    private static CompoundTag marker(Entity e) {
        // The tests read "technique" and "ticks" from this compound on boss bodies.
        return e.getPersistentData().m_128469_("cursedfate_brain_transplant_corpse");
    }

    private static String host(String name) {
        return BrainTransplantPlayerState.getUnlockedTechnique(player(name));
    }

    @Test
    void holderKillLeavesPlayerCorpseThatFallsKeepsItsSaveAndExpires() {
        holder("Steve");
        // Alex is not respawned, so the corpse is checked straight after the kill.
        run("join Alex 0.5 70 2.5", "/cursedfate SetTechnique Shrine Alex", "kill Alex by Steve");
        BrainTransplantCorpseEntity corpse = all(BrainTransplantCorpseEntity.class).get(0);
        assertEquals(player("Alex").m_20148_(), corpse.getOwnerId());
        assertEquals("Alex", corpse.getOwnerName());
        assertEquals("Shrine", corpse.getTechnique());
        assertEquals((byte) 0x7F, corpse.getModelCustomization());
        // The first reading, 70, matches Alex's join coordinates. After 20 ticks it reads 64.
        assertEquals(70.0, corpse.m_20186_());
        run("tick 20");
        assertEquals(64.0, corpse.m_20186_());
        // The corpse is saved to a new tag and loaded into a fresh entity, checking that owner and
        // customization survive the round trip.
        BrainTransplantCorpseEntity loaded = ModEntities.CORPSE.get().m_20615_(Host.server().m_129783_());
        loaded.m_20258_(corpse.m_20240_(new CompoundTag()));
        assertEquals(corpse.getOwnerId(), loaded.getOwnerId());
        assertEquals((byte) 0x7F, loaded.getModelCustomization());
        // 20 ticks have already passed, so 280 remain.
        assertEquals(280, loaded.m_20240_(new CompoundTag()).m_128451_("RemainingTicks"));
        run("tick 279");
        assertFalse(corpse.m_213877_());
        // 20 + 279 + 1 = 300 ticks after the kill, the corpse is removed.
        run("tick 1");
        assertTrue(corpse.m_213877_());
    }

    @Test
    void noPlayerCorpseForVictimWithoutTechniqueForHolderVictimOrOtherKiller() {
        holder("Steve");
        holder("Bob");
        // Alex has no technique, Bob is a holder, and Eve has no killer, so none of these deaths
        // may leave a corpse.
        run("join Alex", "kill Alex by Steve", "kill Bob by Steve", "join Eve", "/cursedfate SetTechnique Shrine Eve", "kill Eve");
        assertTrue(all(BrainTransplantCorpseEntity.class).isEmpty());
    }

    @Test
    void killedBossesLeaveInertBodiesWithGearThatClientsKnow() {
        run("spawn cursedfate:yuji_itadori 0.5 64 3");
        // Yuji and Sukuna die with no killer and only Gojo dies by Steve, yet all three become
        // marked bodies.
        run("kill yuji_itadori", "join Steve op", "spawn cursedfate:shinjuku_showdown_sukunaa 4 64 4",
                "spawn cursedfate:shinjuku_showdown_gojoa 0.5 66 5");
        Mob gojo = (Mob) newest("cursedfate:shinjuku_showdown_gojoa");
        // A new Item instance makes sure the body keeps exactly this item in its main hand.
        ItemStack sword = new ItemStack(new Item(new Item.Properties()));
        gojo.m_8061_(EquipmentSlot.MAINHAND, sword);
        run("kill shinjuku_showdown_sukunaa", "kill shinjuku_showdown_gojoa by Steve");
        Mob body = (Mob) newest("cursedfate:shinjuku_showdown_gojoa");
        assertTrue(gojo.m_20145_());
        assertEquals("LimitLess", marker(body).m_128461_("technique"));
        assertEquals("Shrine", marker(newest("cursedfate:shinjuku_showdown_sukunaa")).m_128461_("technique"));
        assertEquals("Vessel", marker(newest("cursedfate:yuji_itadori")).m_128461_("technique"));
        assertTrue(body.m_21525_());
        assertEquals(sword.m_41720_(), body.m_6844_(EquipmentSlot.MAINHAND).m_41720_());
        String frame = run("render");
        // the body marked on death and the one marked when Steve started tracking it
        assertEquals(3, frame.split("pose=lying", -1).length - 1, frame);
    }

    @Test
    void bossBodyIgnoresAttacksAndTargetingFallsAndExpires() {
        // The second kill hits the body itself, and the next assertion expects m_6084_ to stay
        // true.
        run("join Steve op", "spawn cursedfate:yuji_itadori 0.5 66 3", "kill yuji_itadori", "kill yuji_itadori");
        Mob body = (Mob) newest("cursedfate:yuji_itadori");
        assertTrue(body.m_6084_());
        // The body is targeted by its entity id. Afterwards, Gojo must have no target.
        run("spawn cursedfate:shinjuku_showdown_gojoa 3 64 3", "hit #" + body.m_19879_() + " shinjuku_showdown_gojoa 1");
        assertNull(((Mob) newest("cursedfate:shinjuku_showdown_gojoa")).m_5448_());
        run("tick 3");
        assertTrue(body.m_20186_() < 66);
        // 3 + 296 + 1 = 300 ticks, the same lifetime a player corpse has.
        run("tick 296");
        assertEquals(64.0, body.m_20186_());
        assertFalse(body.m_213877_());
        run("tick 1");
        assertTrue(body.m_213877_());
    }

    @Test
    void legacyDespawnTimerIsMigratedOnJoiningTheLevel() {
        Mob yuji = (Mob) cursedfate.init.CursedfateModEntities.YUJI_ITADORI.get().m_20615_(Host.server().m_129783_());
        yuji.getPersistentData().m_128405_("cursedfate_brain_transplant_yuji_despawn_ticks", 40);
        yuji.m_6593_(Component.m_237113_("Yuji's Corpse"));
        // Migration happens when the mob is added to the level. Afterwards the legacy key is gone,
        // its 40 ticks sit under the marker, and m_7770_ reads null.
        Host.server().m_129783_().m_7967_(yuji);
        assertEquals(40, marker(yuji).m_128451_("ticks"));
        assertEquals("Vessel", marker(yuji).m_128461_("technique"));
        assertFalse(yuji.getPersistentData().m_128441_("cursedfate_brain_transplant_yuji_despawn_ticks"));
        assertNull(yuji.m_7770_());
    }

    @Test
    void hijackTakesThePlayerBody() {
        hijacker("Steve");
        alexKilledBySteve();
        // The activation sound plays at the press, but the takeover is checked only after the next
        // tick.
        String out = run("key Steve 1");
        assertPrinted("[sound -> Steve] cursedfate_brain_transplant:brain_transplant_activate", out);
        run("tick 1");
        assertTrue(all(BrainTransplantCorpseEntity.class).isEmpty());
        assertEquals(2.5, player("Steve").m_20189_());
        assertEquals(90f, player("Steve").m_146908_());
        assertEquals("Shrine", host("Steve"));
        assertEquals("BrainTransplant", vars("Steve").Technique);
        assertEquals(26.0, vars("Steve").MenuAbilitySlotId1);
        // Hijack goes on cooldown at 5 as soon as it is used.
        assertEquals(5.0, vars("Steve").abilitycooldown1);
    }

    @Test
    void hijackSwitchSavesMasteryClearsBindsAndClosesTheOwnDomain() {
        hijacker("Steve");
        run("/cursedfate BrainTransplant Shrine Steve", "tick 1");
        vars("Steve").InnateMastery = 95;
        vars("Steve").CursedEnegry = 10000;
        // This sequence opens Steve's own domain, and the next line checks that exactly one domain
        // entity exists.
        run("menu Steve", "click 32", "button Steve 21", "button Steve 5", "key Steve 2", "tick 1");
        assertEquals(1, all(cursedfate.entity.DomainExpansionEntityEntity.class).size());
        // Hijacking into the Yuji body closes that domain.
        run("spawn cursedfate:yuji_itadori 0.5 64 3", "kill yuji_itadori", "key Steve 1", "tick 2");
        assertEquals("Vessel", host("Steve"));
        assertTrue(all(cursedfate.entity.DomainExpansionEntityEntity.class).isEmpty());
        assertPrinted("burnout", run("show Steve"));
        assertEquals(0.0, vars("Steve").AbilityNum2);
        assertEquals(0.0, vars("Steve").InnateMastery);
        // The switch leaves Steve in burnout with slot 2 cleared, mastery at 0 and the menu slot
        // set to 8.
        assertEquals(8.0, vars("Steve").MenuAbilitySlotId1);
        run("tick 100", "spawn cursedfate:shinjuku_showdown_sukunaa 0.5 64 5", "kill shinjuku_showdown_sukunaa", "key Steve 1", "tick 2");
        assertEquals("Shrine", host("Steve"));
        // Going back to Shrine restores the 95 mastery saved when Steve left it.
        assertEquals(95.0, vars("Steve").InnateMastery);
    }

    @Test
    void hijackRefusesAndChangesNothingWithoutATakableBody() {
        hijacker("Steve");
        assertPrinted("[actionbar -> Steve] There is no body to hijack into.", run("key Steve 1"));
        // Neither the body at z -2 nor the one at z 4.6 can be taken from Steve's spot at z 0.5.
        run("spawn cursedfate:yuji_itadori 0.5 64 -2", "kill yuji_itadori", "spawn cursedfate:yuji_itadori 0.5 64 4.6", "kill yuji_itadori");
        assertPrinted("There is no body to hijack into.", run("tick 1", "key Steve 1"));
        run("tick 1", "join Alex 0.5 64 2.5", "/cursedfate SetTechnique HeavenlyRestriction Alex", "kill Alex by Steve");
        assertPrinted("You cannot hijack a body with Heavenly Restriction.", run("key Steve 1"));
        run("tick 1", "join Eve 0.5 64 1.5", "/cursedfate SetTechnique AuraMonster Eve", "kill Eve by Steve");
        // An AuraMonster victim's body is refused under the Return by Death message.
        assertPrinted("You cannot hijack a body marked with Return by Death.", run("key Steve 1"));
        // After every refusal, the host, the position and the cooldown are all unchanged.
        assertEquals("", host("Steve"));
        assertEquals(0.5, player("Steve").m_20189_());
        assertEquals(0.0, vars("Steve").abilitycooldown1);
    }

    @Test
    void limitlessHostIsRefusedOverTheWeightCap() {
        hijacker("Steve");
        // Steve hijacks Sukuna and then Yuji, clicking 33 after each, before Gojo's body is
        // offered.
        run("spawn cursedfate:shinjuku_showdown_sukunaa 0.5 64 2", "kill shinjuku_showdown_sukunaa", "key Steve 1", "tick 100",
                "menu Steve", "click 33", "spawn cursedfate:yuji_itadori 0.5 64 4", "kill yuji_itadori", "key Steve 1", "tick 100",
                "menu Steve", "click 33", "spawn cursedfate:shinjuku_showdown_gojoa 0.5 64 6", "kill shinjuku_showdown_gojoa");
        assertPrinted("Your technique weight is too high to take over a Limitless host.", run("key Steve 1"));
        assertEquals("Vessel", host("Steve"));
    }

    @Test
    void hijackCooldownCountsDownOnAllItsSlotsThroughTheBaseTickAndResets() {
        hijacker("Steve");
        // Hijack is also bound to slot 12, so its cooldown must count down there too.
        run("button Steve 2", "button Steve 16", "button Steve 4", "button Steve 2");
        alexKilledBySteve();
        run("key Steve 1");
        vars("Steve").CooldownTicks = 0;
        // With CooldownTicks at 0, the base procedure run here leaves both cooldowns at 5.
        run("proc CooldowntickProcedure Steve");
        assertEquals(5.0, vars("Steve").abilitycooldown1);
        assertEquals(5.0, vars("Steve").abilitycooldown12);
        // 41 ticks later, both slots have dropped by two, from 5 to 3.
        run("tick 41");
        assertEquals(3.0, vars("Steve").abilitycooldown1);
        assertEquals(3.0, vars("Steve").abilitycooldown12);
        run("/cursedfate ResetCooldown Steve", "tick 1");
        assertEquals(0.0, vars("Steve").abilitycooldown1);
    }

    @Test
    void hardcorePossessionDisguisesTheHolderUntilDeath() throws Exception {
        Path world = Files.createTempDirectory("hijack");
        // The first two restarts share one world directory, so the gamerule set in between is
        // still false after the restart.
        Host.fresh("--hardcore", "--world", world.toString());
        run("/gamerule doHardcorePossession false");
        Host.fresh("--hardcore", "--world", world.toString());
        assertPrinted("set to: false", run("/gamerule doHardcorePossession"));
        // Without a world directory, the next world starts from the default rules and possession
        // happens.
        Host.fresh("--hardcore");
        run("join Alex 0.5 64 2.5", "/cursedfate SetTechnique Shrine Alex");
        hijacker("Steve");
        run("kill Alex by Steve", "respawn Alex", "key Steve 1", "tick 1");
        // Steve's chat is shown as coming from Alex.
        assertPrinted("[chat -> Alex] <Alex> hello", run("chat Steve hello"));
        run("leave Alex", "join Alex");
        assertPrinted("nametag \"Alex\" over player Steve", run("render"));
        // With the death penalty turned off, dying keeps the disguise.
        run("/gamerule noBrainTransplantDeathPenalty true", "kill Steve");
        assertPrinted("nametag \"Alex\" over player Steve", run("render"));
        // With the penalty back on, the next death ends the possession, and Steve's name and chat
        // return.
        run("respawn Steve", "/gamerule noBrainTransplantDeathPenalty false", "kill Steve");
        assertPrinted("<Steve> bye", run("chat Steve bye"));
        assertPrinted("nametag \"Steve\" over player Steve", run("render"));
    }
}
