// Stand-in for the optional cursed-bosses addon's entry (@Mod "cfbosses"): registers its boss entity type and its vanilla humanoid renderer.
package cfbosses;

import cfbosses.entity.CursedBossEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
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

@Mod("cfbosses")
public class CfBossesMod {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "cfbosses");
    public static final RegistryObject<EntityType<CursedBossEntity>> CURSED_BOSS = ENTITY_TYPES.register("cursed_boss",
            () -> EntityType.Builder.<CursedBossEntity>m_20704_(CursedBossEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F).m_20712_("cursed_boss"));

    public CfBossesMod() {
        ENTITY_TYPES.register(FMLJavaModLoadingContext.get().getModEventBus());
        FMLJavaModLoadingContext.get().getModEventBus().addListener(EventPriority.NORMAL, false, EntityRenderersEvent.RegisterRenderers.class,
                event -> event.registerEntityRenderer(CURSED_BOSS.get(), context -> new LivingEntityRenderer<CursedBossEntity, HumanoidModel<CursedBossEntity>>(context, new HumanoidModel<>(), 0.5F) {
                    public ResourceLocation m_5478_(CursedBossEntity boss) { return new ResourceLocation("cfbosses", "textures/entities/cursed_boss.png"); }
                }));
    }
}
