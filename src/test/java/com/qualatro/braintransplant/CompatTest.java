/*
 * Runs the optional-mod integrations with every addon loaded and checks their effects, mostly on
 * server state. It covers Corpse mod corpses tagged with the victim's technique and looted by
 * Hijack, and the death look kept for the death history screen. It also covers addon behaviour
 * while a technique is borrowed, puppets, and addon boss bodies. Helpers register plain items on
 * demand, list live entities by class, and set Steve up as a holder hosting a technique at full
 * mastery. Several tests add Forge listeners that record the technique or damage seen at the
 * moment an event fires.
 */
package com.qualatro.braintransplant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cfbosses.entity.CursedBossEntity;

import com.bless.naoyaaddon.entity.NaobitoEntity;
import com.bless.naoyaaddon.network.PlayerVars;
import com.cursedfate_roslon_angel.AngelMod;
import com.qualatro.braintransplant.client.ClientDisguiseRegistry;
import com.tenshadows.addon.tenshadows.InnateDomain;
import com.weakerthanman.kusakabect.network.KusakabeModVariables;
import com.weakerthanman.mechamarurevivalcompat.config.MechamaruServerConfig;
import com.weakerthanman.mechamarurevivalcompat.puppet.PuppetEntity;

import de.maxhenkel.corpse.entities.CorpseEntity;
import de.maxhenkel.corpse.gui.DeathHistoryScreen;

import java.util.ArrayList;
import java.util.List;

import justenoughbosses.entity.AoiTodoEntity;
import justenoughbosses.entity.ShibuyaTojiEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The compat jobs with every optional mod loaded. */
class CompatTest extends GameTest {

    @Override
    protected String[] mods() {
        return new String[] {"--all-mods"};
    }

    /** A registered item (the sword check and item saves go by registry name). */
    private static Item item(String path) {
        ResourceLocation id = new ResourceLocation("minecraft", path);
        // A bare Item is registered under the minecraft namespace only when the id is absent.
        // Repeated calls therefore return one instance, and identity comparisons against getValue
        // hold.
        if (!ForgeRegistries.ITEMS.containsKey(id)) ForgeRegistries.ITEMS.register(id, new Item(new Item.Properties()));
        return ForgeRegistries.ITEMS.getValue(id);
    }

    private static <T extends Entity> List<T> all(Class<T> type) {
        List<T> out = new ArrayList<>();
        // Only the m_129783_ level is scanned and removed entities are skipped, so a looted corpse
        // drops out of the list.
        for (Entity e : Host.server().m_129783_().entities()) if (type.isInstance(e) && !e.m_213877_()) out.add(type.cast(e));
        return out;
    }

    private static String host(String name) {
        // The hosted technique is read from Brain Transplant state; the cursedfate Technique
        // variable keeps showing BrainTransplant.
        return BrainTransplantPlayerState.getUnlockedTechnique(player(name));
    }

    /** Steve holds Brain Transplant with Hijack on key 1. */
    private static void hijacker() {
        holder("Steve");
        run("button Steve 0", "button Steve 16", "button Steve 4");
    }

    /** Steve hosts {@code technique} at full mastery (ability {@code n} bound to key {@code n} for each n given). */
    private static void hosting(String technique, int... abilities) {
        holder("Steve");
        // The saved mastery for this technique is written before the switch command, so the switch
        // can pick up 100. One tick passes before the menu opens.
        player("Steve").getPersistentData().m_128469_("PlayerPersisted")
                .m_128347_("cursedfate_brain_transplant_saved_mastery_" + technique, 100);
        run("/cursedfate BrainTransplant " + technique + " Steve", "tick 1", "menu Steve");
        // Each n binds Ability n to Hotbar n through the menu that was just opened.
        for (int n : abilities) run("click Ability " + n, "click Hotbar " + n);
    }

    private static PlayerVars.PlayerVariables naoya(String name) {
        // Reads the Naoya capability that holds the projection style flags. It is null if the
        // capability is absent.
        return (PlayerVars.PlayerVariables) player(name).getCapability(PlayerVars.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }

    @Test
    void corpseModCorpseIsTaggedAndHijackLootsItIntoThePlayer() {
        hijacker();
        // 35 full stone stacks leave only main slot 35 free. The diamonds must go there, and the
        // apples, with no room left, must drop as an item.
        for (int i = 0; i < 35; i++) player("Steve").m_150109_().m_36054_(new ItemStack(item("stone"), 64));
        run("join Alex 0.5 64 2.5", "/cursedfate SetTechnique ProjectionSorcery Alex");
        naoya("Alex").JaronaProjectionStyle = true;
        player("Alex").m_150109_().m_36054_(new ItemStack(item("diamond"), 5));
        player("Alex").m_150109_().m_36054_(new ItemStack(item("apple"), 3));
        run("kill Alex by Steve", "respawn Alex");
        CorpseEntity corpse = all(CorpseEntity.class).get(0);
        // The corpse tag must carry the technique, the owner name and both projection flags as
        // bytes: Jarona set, the other clear. No Brain Transplant corpse may be spawned beside it.
        assertPrinted("{cursedfate_brain_transplant_corpse_technique:\"ProjectionSorcery\",cursedfate_brain_transplant_corpse_owner_name:\"Alex\","
                + "cursedfate_brain_transplant_corpse_projection_style:0b,cursedfate_brain_transplant_corpse_projection_style_jarona:1b}",
                run("show #" + corpse.m_19879_()));
        assertTrue(all(BrainTransplantCorpseEntity.class).isEmpty());
        run("key Steve 1", "tick 2");
        // Hijacking the Corpse mod corpse removes it and passes on both the technique and the
        // Jarona style flag.
        assertTrue(corpse.m_213877_());
        assertEquals("ProjectionSorcery", host("Steve"));
        assertTrue(naoya("Steve").JaronaProjectionStyle);
        assertEquals(item("diamond"), player("Steve").m_150109_().m_8020_(35).m_41720_());
        ItemEntity drop = all(ItemEntity.class).get(0);
        assertEquals(item("apple"), drop.m_32055_().m_41720_());
        // The apple drop lands at Alex's z of 2.5, where her corpse lay, not at Steve.
        assertEquals(2.5, drop.m_20189_());
    }

    @Test
    void deathLookIsKeptOnTheDeathAndCorpseAndShownInTheHistory() {
        hijacker();
        // Steve hijacks Alex and then dies in her form, so his corpse's death-look tag names Alex.
        run("/gamerule doHardcorePossession true", "join Alex 0.5 64 2.5", "/cursedfate SetTechnique Shrine Alex",
                "kill Alex by Steve", "respawn Alex", "key Steve 1", "tick 2", "kill Steve");
        CorpseEntity corpse = all(CorpseEntity.class).get(0);
        assertEquals("Alex", corpse.getPersistentData().m_128469_("cursedfate_brain_transplant_corpse_death_look").m_128461_("name"));
        // corpseLookOf is called inside the same begin/end bracket that
        // CorpseRendererDeathLookMixin puts around each Corpse mod draw, and the bracket is closed
        // before asserting.
        ClientDisguiseRegistry.beginCorpseRender(corpse.m_19879_());
        var tracked = ClientDisguiseRegistry.corpseLookOf(null);
        ClientDisguiseRegistry.endCorpseRender();
        assertEquals(player("Alex").m_20148_(), tracked.uuid());
        run("respawn Steve", "as Steve /death history", "render");
        // The history dummy keeps Steve's name but must use the skin the client holds for Alex's
        // player entity.
        DeathHistoryScreen screen = (DeathHistoryScreen) Minecraft.getInstance().f_91080_;
        var dummy = screen.dummyOf(screen.getDeaths().get(0));
        assertEquals("Steve", dummy.m_36316_().getName());
        assertEquals(((AbstractClientPlayer) Minecraft.getInstance().f_91073_.m_6815_(player("Alex").m_19879_())).m_108560_(),
                dummy.m_108560_());
    }

    @Test
    void swordDisguisesTheNewShadowStyleBorrowerForTheAttackWithMasteryDamage() {
        hosting("NewShadowStyle");
        // NewShadowStyle is hosted first, then Shrine. Steve's InnateMastery is 0, so the sword
        // hit alone must borrow NewShadowStyle.
        run("click 33", "/cursedfate BrainTransplant Shrine Steve", "tick 1", "spawn cursedfate:yuji_itadori 1.5 64 0.5");
        assertEquals(0.0, vars("Steve").InnateMastery);
        List<String> seen = new ArrayList<>();
        List<Float> damage = new ArrayList<>();
        // Records Technique at the moment each attack event fires, which is the only place the
        // borrowed technique shows.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, AttackEntityEvent.class, e -> seen.add(vars("Steve").Technique));
        // Only damage to others is collected, so Steve's own damage events are ignored.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingDamageEvent.class,
                e -> { if (e.getEntity() != player("Steve")) damage.add(e.getAmount()); });
        run("hit Steve yuji_itadori");
        player("Steve").m_8061_(EquipmentSlot.MAINHAND, new ItemStack(item("iron_sword")));
        run("hit Steve yuji_itadori");
        assertEquals(List.of("Shrine", "NewShadowStyle"), seen);
        // the sword's innate cut (2) at the damage mastery 100 reached while hosting it, then the hit (1) itself
        assertEquals(3, damage.size());
        // damage.get(0) is the bare-hand hit, and the sword's cut that follows must deal four
        // times as much. Afterwards Technique and mastery must be back to their earlier values.
        assertEquals(4 * damage.get(0), damage.get(1), 1e-5);
        assertEquals("BrainTransplant", vars("Steve").Technique);
        assertEquals(0.0, vars("Steve").InnateMastery);
    }

    @Test
    void newShadowStyleAbilityKeepsItsSlotAndADisguiseWindowWhileItsStateLasts() {
        hosting("NewShadowStyle", 2);
        List<String> seen = new ArrayList<>();
        // Records Technique during each of Steve's living ticks, where the disguise window is
        // visible.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingEvent.LivingTickEvent.class,
                e -> { if (e.getEntity() == player("Steve")) seen.add(vars("Steve").Technique); });
        run("key Steve 2", "tick 5");
        // The cast keeps hotbar slot 2. The living tick still sees NewShadowStyle while Technique,
        // read between ticks, is BrainTransplant again. After 100 more ticks the state has ended
        // and the window closes.
        assertEquals(2, player("Steve").getPersistentData().m_128451_("kusakabeCastingSlot"));
        assertEquals("NewShadowStyle", seen.get(seen.size() - 1));
        assertEquals("BrainTransplant", vars("Steve").Technique);
        run("tick 100");
        assertEquals("BrainTransplant", seen.get(seen.size() - 1));
        // Kusakabe's own tick still sees the borrowed technique: its texture override reaches the client
        var client = Minecraft.getInstance().f_91074_.getCapability(KusakabeModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        assertTrue(client.TextureOveride);
    }

    @Test
    void otherPlayersBorrowingNewShadowStyleAreMirroredOnTheClientUntilTheyStop() {
        run("join Steve op", "join Alex op", "/cursedfate SetTechnique BrainTransplant Alex",
                "/cursedfate BrainTransplant NewShadowStyle Alex", "tick 1");
        // The test keeps this reference to Alex's client-side capability, so the later checks rely
        // on its fields being updated in place.
        var alex = Minecraft.getInstance().f_91073_.m_6815_(player("Alex").m_19879_())
                .getCapability(KusakabeModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        assertTrue(alex.TextureOveride);
        assertEquals("NewShadowStyle", alex.CursedfateTechnique);
        // None ends the borrowing. The mirror must then clear TextureOveride and set
        // CursedfateTechnique to an empty string.
        run("/cursedfate BrainTransplant None Alex", "tick 1");
        assertFalse(alex.TextureOveride);
        assertEquals("", alex.CursedfateTechnique);
    }

    @Test
    void leavingAngelEndsItsTrumpetLockAndGivesTheItemBack() {
        hosting("Angel");
        player("Steve").m_8061_(EquipmentSlot.MAINHAND, new ItemStack(item("iron_sword")));
        // The lock is applied while a sword is held. One tick lets it stash the item, and
        // switching to LimitLess must remove the effect and put the sword back in the main hand.
        player("Steve").m_7292_(new MobEffectInstance(AngelMod.TRUMPET_LOCK.get(), 600));
        run("tick 1");
        assertTrue(player("Steve").m_21205_().m_41619_(), "the lock stashed the held item");
        run("/cursedfate BrainTransplant LimitLess Steve", "tick 1");
        assertFalse(player("Steve").m_21023_(AngelMod.TRUMPET_LOCK.get()));
        assertEquals(item("iron_sword"), player("Steve").m_21205_().m_41720_());
    }

    @Test
    void projectionBodyKeepsItsTextureGivesItsStyleAndFramePunchCooldownGrows() {
        hijacker();
        run("spawn naoyaaddon:naobito 0.5 64 3");
        // The texture is set before the kill, so the body must keep it and still count as a corpse
        // for BossCorpses.
        all(NaobitoEntity.class).get(0).setTexture("naobito_old");
        run("kill naoyaaddon:naobito by Steve");
        var body = all(NaobitoEntity.class).get(0);
        assertTrue(BossCorpses.isCorpse(body));
        assertEquals("naobito_old", body.getTexture());
        run("key Steve 1", "tick 2");
        assertEquals("ProjectionSorcery", host("Steve"));
        assertTrue(naoya("Steve").NaobitoProjectionStyle);
        // Frame Punch (5 s) with Lapse Blue, of the same group, on the hotbar too: +50%
        vars("Steve").AbilityNum3 = 1;
        run("menu Steve", "click Ability 1", "click Hotbar 2", "key Steve 2", "tick 1");
        assertEquals(7.5, vars("Steve").abilitycooldown2);
    }

    @Test
    void tenShadowsBorrowerKeepsTheDomainCannotUseMegunaAndLeavesTheDomainWithTheTechnique() {
        hosting("TenShadows", 5, 6);
        // Key 6 starts the domain, and three ticks later Steve must be inside it.
        run("key Steve 6", "tick 3");
        assertTrue(InnateDomain.inside(player("Steve")));
        String out = run("key Steve 5");
        // Pressing key 5 inside the domain must print neither a Meguna mode message nor a No
        // ability refusal.
        assertFalse(out.contains("Meguna mode") || out.contains("No ability"), out);
        // Switching the host to Shrine prints the loss message and must also take Steve out of the
        // domain.
        assertPrinted("[chat -> Steve] \u00a77Your soul no longer holds this technique.", run("tick 2", "/cursedfate BrainTransplant Shrine Steve"));
        assertFalse(InnateDomain.inside(player("Steve")));
    }

    @Test
    void addonBossBodiesCarryTheirTechniqueHealthAndTexture() {
        run("join Steve op", "spawn cfbosses:cursed_boss 3 64 0", "spawn justenoughbosses:shibuya_toji 0 64 3",
                "spawn justenoughbosses:aoi_todo -3 64 0");
        all(CursedBossEntity.class).get(0).setTechnique("Star Rage");
        all(ShibuyaTojiEntity.class).get(0).setTexture("toji_suit");
        run("kill cfbosses:cursed_boss", "kill justenoughbosses:shibuya_toji", "kill justenoughbosses:aoi_todo");
        LivingEntity boss = all(CursedBossEntity.class).get(0);
        assertEquals("Star Rage", BossCorpses.techniqueOf(boss));
        // A killed cursed boss body is left at exactly 1 health.
        assertEquals(1.0f, boss.m_21223_());
        var toji = all(ShibuyaTojiEntity.class).get(0);
        assertEquals("Heavenly Restriction", BossCorpses.techniqueOf(toji));
        assertEquals("toji_suit", toji.getTexture());
        assertEquals("WoggieBoggie", BossCorpses.techniqueOf(all(AoiTodoEntity.class).get(0)));
    }

    @Test
    void puppetHostTracksThePuppetItIsIn() {
        holder("Steve");
        // The technique name contains a space, so it is quoted as a single command argument.
        run("/cursedfate BrainTransplant \"Puppet Manipulation\" Steve", "menu Steve", "click secondarytechnique", "click Ability 1",
                "click Hotbar 1", "spawn mechamaru_additions:puppet 0.5 64 2");
        // Energy is set to 100 right before the key press that attempts the transfer.
        vars("Steve").CursedEnegry = 100;
        assertPrinted("Transferred into puppet", run("key Steve 1"));
        run("tick 2");
        Entity puppet = all(PuppetEntity.class).get(0);
        // The tracked puppet id must equal the m_20149_ id of the only live puppet.
        assertEquals(puppet.m_20149_(), MechamaruHotbarSwap.currentPuppetId(player("Steve")));
    }

    @Test
    void copiedPuppetManipulationMayTransferIntoAPuppetWhenTheConfigAllows() {
        holder("Steve");
        run("/cursedfate BrainTransplant \"Cursed Partners\" Steve");
        vars("Steve").InnateMastery = 100;
        run("menu Steve", "click secondarytechnique", "click Ability 3", "click Hotbar 1",
                "/cursedfate BrainTransplantCopy PuppetManipulation Steve", "spawn mechamaru_additions:puppet 0.5 64 2", "tick 1");
        vars("Steve").CursedEnegry = 100;
        // The shared config is changed in place and re-enabled before the assertion, so later
        // tests see copied Puppet Manipulation allowed even if this assertion fails.
        var config = MechamaruServerConfig.get(null);
        config.setAllowCopiedPuppetManipulation(false);
        String refused = run("key Steve 1");
        config.setAllowCopiedPuppetManipulation(true);
        assertFalse(refused.contains("Transferred"), refused);
        // Two ticks pass before the second press, which must now transfer.
        assertPrinted("Transferred into puppet", run("tick 2", "key Steve 1"));
    }

    @Test
    void addonHostIconFallsBackToTheAddonsOwnColourVariant() {
        hosting("NewShadowStyle");
        // With colour Red, the secondary technique menu must draw Kusakabe's own red icon texture.
        vars("Steve").CursedEnergyColour = "Red";
        String out = run("menu Steve", "click secondarytechnique", "render");
        assertPrinted("blit kusakabe_ct:textures/screens/customtechniqueicon_red.png", out);
    }
}
