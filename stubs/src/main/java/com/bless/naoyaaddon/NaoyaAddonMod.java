// Stand-in for the optional projection addon's entry (@Mod "naoyaaddon"): channel, entities, listeners, its technique and abilities.
package com.bless.naoyaaddon;

import cursedfate.network.CursedfateModVariables;
import cursedfate.network.CursedfateModVariables.PlayerVariables;

import standin.AddonStandins;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import com.bless.naoyaaddon.client.ClientPackets;
import com.bless.naoyaaddon.client.CooldownHud;
import com.bless.naoyaaddon.client.DashInput;
import com.bless.naoyaaddon.entity.NaobitoEntity;
import com.bless.naoyaaddon.entity.NaoyaEntity;
import com.bless.naoyaaddon.entity.ProjectionBossEntity;
import com.bless.naoyaaddon.network.PlayerVars;
import com.bless.naoyaaddon.skills.Cooldowns;
import com.bless.naoyaaddon.skills.DashSkills;
import com.bless.naoyaaddon.skills.FramePunchSkill;
import com.qualatro.addonpatcher.AbilitySlotData;
import com.qualatro.addonpatcher.AddonDirectDispatchRegistry;
import com.qualatro.addonpatcher.AddonTechniqueRegistry;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

@Mod("naoyaaddon")
public class NaoyaAddonMod {
    public static final String MODID = "naoyaaddon";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation(MODID, "main"),
            () -> "1", "1"::equals, "1"::equals);
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);
    public static final RegistryObject<EntityType<NaoyaEntity>> NAOYA = ENTITY_TYPES.register("naoya",
            () -> EntityType.Builder.<NaoyaEntity>m_20704_(NaoyaEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F).m_20712_("naoya"));
    public static final RegistryObject<EntityType<NaobitoEntity>> NAOBITO = ENTITY_TYPES.register("naobito",
            () -> EntityType.Builder.<NaobitoEntity>m_20704_(NaobitoEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F).m_20712_("naobito"));

    /** The technique's six abilities (native ids 113..118). */
    public static final AbilitySlotData[] SLOTS = {
            new AbilitySlotData(DashSkills.FRAME_PUNCH_ID, "Frame Punch", 10),
            new AbilitySlotData(DashSkills.DASH_ID, "Projection Dash", 10),
            new AbilitySlotData(DashSkills.TRACING_ID, "Tracing", 15),
            new AbilitySlotData(116, "Accelerate", 20),
            new AbilitySlotData(117, "Frame Lock", 25),
            new AbilitySlotData(DashSkills.MAX_OUTPUT_ID, "Maximum Output", 0)};

    public NaoyaAddonMod() {
        MinecraftForge.EVENT_BUS.register(NaoyaAddonMod.class);
        ENTITY_TYPES.register(FMLJavaModLoadingContext.get().getModEventBus());
        FMLJavaModLoadingContext.get().getModEventBus().addListener(EventPriority.NORMAL, false, EntityRenderersEvent.RegisterRenderers.class, event -> {
            event.registerEntityRenderer(NAOYA.get(), context -> new GeoEntityRenderer<>(context, new Model<>()));
            event.registerEntityRenderer(NAOBITO.get(), context -> new GeoEntityRenderer<>(context, new Model<>()));
        });
        CHANNEL.registerMessage(0, PlayerVars.SyncMessage.class, PlayerVars.SyncMessage::encode, PlayerVars.SyncMessage::decode,
                PlayerVars.SyncMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(1, ClientPackets.IconsMessage.class, ClientPackets.IconsMessage::encode, ClientPackets.IconsMessage::decode,
                ClientPackets.IconsMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(2, DashInput.DashMessage.class, DashInput.DashMessage::encode, DashInput.DashMessage::decode,
                DashInput.DashMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        MinecraftForge.EVENT_BUS.register(PlayerVars.class);
        MinecraftForge.EVENT_BUS.register(DashSkills.class);
        MinecraftForge.EVENT_BUS.register(DashInput.class);
        MinecraftForge.EVENT_BUS.register(CooldownHud.class);

        String t = DashSkills.TECHNIQUE;
        AddonTechniqueRegistry.register(t, MODID, SLOTS);
        AddonDirectDispatchRegistry.register(t, MODID, DashSkills.FRAME_PUNCH_ID, (w, e, slot) -> FramePunchSkill.execute(w, e));
        AddonDirectDispatchRegistry.register(t, MODID, DashSkills.DASH_ID, (w, e, slot) -> {
            if (e instanceof ServerPlayer sp) DashSkills.handlePacket(sp, (byte) 0, 1.5F, sp.m_146909_(), sp.m_146908_());
        });
        AddonDirectDispatchRegistry.register(t, MODID, DashSkills.TRACING_ID, NaoyaAddonMod::tracing);
        AddonDirectDispatchRegistry.register(t, MODID, 116, (w, e, slot) -> {
            if (e instanceof LivingEntity living) living.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 200, 2));
            Cooldowns.setCooldownForAbility(e, 116, 20);
        });
        AddonDirectDispatchRegistry.register(t, MODID, 117, (w, e, slot) -> {
            LivingEntity target = FramePunchSkill.nearestTarget(e, 8.0);
            if (target != null) target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 9));
            Cooldowns.setCooldownForAbility(e, 117, 15);
        });
        AddonDirectDispatchRegistry.register(t, MODID, DashSkills.MAX_OUTPUT_ID, (w, e, slot) -> {
            if (e instanceof ServerPlayer sp) DashSkills.setMaxOutputActive(sp, !DashSkills.isMaxOutputActive(sp));
        });
    }

    /** Tracing: a step of five blocks along the look direction. */
    private static void tracing(LevelAccessor world, Entity entity, int slot) {
        var look = entity.m_20154_();
        entity.m_6021_(entity.m_20185_() + look.f_82479_ * 5, entity.m_20186_(), entity.m_20189_() + look.f_82481_ * 5);
        Cooldowns.setCooldownForAbility(entity, DashSkills.TRACING_ID, 8);
    }

    /** `/cursedfate SetTechnique ProjectionSorcery <name>`: gives the technique through the base mod's procedure. */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        AddonStandins.registerSetTechnique(event, DashSkills.TECHNIQUE);
    }

    /** The base mod's Innate page knows no abilities of this technique; this fills its six slots (mastery-gated like the base ones). */
    @SubscribeEvent
    public static void onPlayerTickMenu(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        PlayerVariables pv = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (event.phase != TickEvent.Phase.END || player.m_9236_().m_5776_() || pv == null || !DashSkills.TECHNIQUE.equals(pv.Technique)
                || !"Innate".equals(pv.Menu) || !(pv.MenuAbilitySlotId1 == 0 && pv.AbilityMenuDescribsion1.isEmpty())) return;
        AddonStandins.fillInnatePage(player, pv, SLOTS);
    }

    /** Model and animations by the boss's kind, texture by its own texture name. */
    public static class Model<T extends ProjectionBossEntity> extends GeoModel<T> {
        public ResourceLocation getModelResource(T boss) { return new ResourceLocation(MODID, "geo/" + boss.kind() + ".geo.json"); }

        public ResourceLocation getTextureResource(T boss) { return new ResourceLocation(MODID, "textures/entities/" + boss.getTexture() + ".png"); }

        public ResourceLocation getAnimationResource(T boss) { return new ResourceLocation(MODID, "animations/" + boss.kind() + ".animation.json"); }
    }
}
