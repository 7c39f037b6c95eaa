/*
 * Declares the corpse entity type on a Forge deferred register. The builder chain sets the size
 * and tracking options for BrainTransplantCorpseEntity.
 */
package com.qualatro.braintransplant;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {

    /**
     * Entries are built lazily from their suppliers when Forge processes this register, so
     * CORPSE.get() fails before then.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, BrainTransplantAddon.MOD_ID);

    /** The corpse entity: 2.0 wide, 0.5 tall. */
    public static final RegistryObject<EntityType<BrainTransplantCorpseEntity>> CORPSE = ENTITY_TYPES.register(
            "corpse",
            () -> EntityType.Builder.m_20704_(
                            BrainTransplantCorpseEntity::new, MobCategory.MISC)
                    .m_20699_(2.0F, 0.5F)
                    .m_20702_(10)
                    .m_20716_()
                    .m_20712_("corpse"));

    /**
     * Static holder with no instances.
     */
    private ModEntities() {
    }
}
