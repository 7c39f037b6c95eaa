// Stand-in for the optional bosses addon's entry (@Mod "justenoughbosses"): registers its three boss entity types.
package justenoughbosses;

import justenoughbosses.entity.AoiTodoEntity;
import justenoughbosses.entity.MakiEntity;
import justenoughbosses.entity.ShibuyaTojiEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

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
    }
}
