// Stand-in for the base mod's entity types: cursedfate:shinjuku_showdown_gojoa, shinjuku_showdown_sukunaa, yuji_itadori, domain_expansion_entity.
package cursedfate.init;

import cursedfate.entity.DomainExpansionEntityEntity;
import cursedfate.entity.ShinjukuShowdownGojoaEntity;
import cursedfate.entity.ShinjukuShowdownSukunaaEntity;
import cursedfate.entity.YujiItadoriEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class CursedfateModEntities {
    public static final DeferredRegister<EntityType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "cursedfate");
    public static final RegistryObject<EntityType<ShinjukuShowdownGojoaEntity>> SHINJUKU_SHOWDOWN_GOJOA = REGISTRY.register("shinjuku_showdown_gojoa",
            () -> EntityType.Builder.m_20704_(ShinjukuShowdownGojoaEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F).m_20712_("shinjuku_showdown_gojoa"));
    public static final RegistryObject<EntityType<ShinjukuShowdownSukunaaEntity>> SHINJUKU_SHOWDOWN_SUKUNAA = REGISTRY.register("shinjuku_showdown_sukunaa",
            () -> EntityType.Builder.m_20704_(ShinjukuShowdownSukunaaEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F).m_20712_("shinjuku_showdown_sukunaa"));
    public static final RegistryObject<EntityType<YujiItadoriEntity>> YUJI_ITADORI = REGISTRY.register("yuji_itadori",
            () -> EntityType.Builder.m_20704_(YujiItadoriEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F).m_20712_("yuji_itadori"));
    public static final RegistryObject<EntityType<DomainExpansionEntityEntity>> DOMAIN_EXPANSION_ENTITY = REGISTRY.register("domain_expansion_entity",
            () -> EntityType.Builder.m_20704_(DomainExpansionEntityEntity::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20712_("domain_expansion_entity"));
}
