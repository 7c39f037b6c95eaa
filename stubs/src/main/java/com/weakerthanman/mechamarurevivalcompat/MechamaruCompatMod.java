// Stand-in for the optional puppet addon's entry (@Mod "mechamaru_additions"): puppet entity, puppet data, transfer and variant casts.
package com.weakerthanman.mechamarurevivalcompat;

import com.qualatro.addonpatcher.AddonDirectDispatchRegistry;
import com.weakerthanman.mechamarurevivalcompat.puppet.MechamaruPuppetDataProvider;
import com.weakerthanman.mechamarurevivalcompat.puppet.PuppetEntity;
import com.weakerthanman.mechamarurevivalcompat.puppet.PuppetTracker;
import com.weakerthanman.mechamarurevivalcompat.variant.PuppetVariantAbilityHandler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the puppet entity, subscribes three listener classes and claims Puppet Manipulation
 * ids 44, 48 and 49 in the dispatch registry: 44 runs the transfer handler for server players
 * only, 48 and 49 the cannon cast.
 */
@Mod("mechamaru_additions")
public class MechamaruCompatMod {
    public static final String MODID = "mechamaru_additions";
    public static final String TECHNIQUE = "Puppet Manipulation";
    /** The base technique's Transfer ability. */
    public static final int TRANSFER_ID = 44;
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);
    public static final RegistryObject<EntityType<PuppetEntity>> PUPPET = ENTITY_TYPES.register("puppet",
            () -> EntityType.Builder.<PuppetEntity>m_20704_(PuppetEntity::new, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("puppet"));

    public MechamaruCompatMod() {
        ENTITY_TYPES.register(FMLJavaModLoadingContext.get().getModEventBus());
        MinecraftForge.EVENT_BUS.register(MechamaruPuppetDataProvider.class);
        MinecraftForge.EVENT_BUS.register(PuppetTracker.class);
        MinecraftForge.EVENT_BUS.register(PuppetTechniqueAccess.class);
        // Casts of the base technique's Transfer and cannons are taken over while this mod is loaded.
        AddonDirectDispatchRegistry.register(TECHNIQUE, MODID, TRANSFER_ID, (world, entity, slot) -> {
            if (entity instanceof ServerPlayer sp) AtomicTransferHandler.handleTransfer(sp, world);
        });
        for (int id : new int[] {48, 49})
            AddonDirectDispatchRegistry.register(TECHNIQUE, MODID, id, (world, entity, slot) -> PuppetVariantAbilityHandler.cast(world, entity, id));
    }
}
