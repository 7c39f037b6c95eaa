// Stand-in for the optional bosses addon's entry (@Mod "justenoughbosses"): registers its three boss entity types and their renderers.
package justenoughbosses;

import justenoughbosses.entity.AoiTodoEntity;
import justenoughbosses.entity.JebBossEntity;
import justenoughbosses.entity.MakiEntity;
import justenoughbosses.entity.ShibuyaTojiEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

@Mod("justenoughbosses")
public class JustEnoughBossesMod {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "justenoughbosses");
    public static final RegistryObject<EntityType<AoiTodoEntity>> AOI_TODO = ENTITY_TYPES.register("aoi_todo",
            () -> EntityType.Builder.<AoiTodoEntity>m_20704_(AoiTodoEntity::new, MobCategory.MONSTER).m_20699_(0.8F, 2.1F).m_20712_("aoi_todo"));
    public static final RegistryObject<EntityType<MakiEntity>> MAKI = ENTITY_TYPES.register("maki",
            () -> EntityType.Builder.<MakiEntity>m_20704_(MakiEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F).m_20712_("maki"));
    public static final RegistryObject<EntityType<ShibuyaTojiEntity>> SHIBUYA_TOJI = ENTITY_TYPES.register("shibuya_toji",
            () -> EntityType.Builder.<ShibuyaTojiEntity>m_20704_(ShibuyaTojiEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.9F).m_20712_("shibuya_toji"));

    public JustEnoughBossesMod() {
        ENTITY_TYPES.register(FMLJavaModLoadingContext.get().getModEventBus());
        FMLJavaModLoadingContext.get().getModEventBus().addListener(EventPriority.NORMAL, false, EntityRenderersEvent.RegisterRenderers.class, event -> {
            event.registerEntityRenderer(AOI_TODO.get(), context -> new GeoEntityRenderer<>(context, new Model<>()));
            event.registerEntityRenderer(MAKI.get(), context -> new GeoEntityRenderer<>(context, new Model<>()));
            event.registerEntityRenderer(SHIBUYA_TOJI.get(), context -> new GeoEntityRenderer<>(context, new Model<>()));
        });
    }

    /** Model and animations by the boss's kind, texture by its own texture name. */
    public static class Model<T extends JebBossEntity> extends GeoModel<T> {
        public ResourceLocation getModelResource(T boss) { return new ResourceLocation("justenoughbosses", "geo/" + boss.kind() + ".geo.json"); }

        public ResourceLocation getTextureResource(T boss) { return new ResourceLocation("justenoughbosses", "textures/entities/" + boss.getTexture() + ".png"); }

        public ResourceLocation getAnimationResource(T boss) { return new ResourceLocation("justenoughbosses", "animations/" + boss.kind() + ".animation.json"); }
    }
}
