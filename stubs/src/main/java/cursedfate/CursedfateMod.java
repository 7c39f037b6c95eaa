// Stand-in for the base mod's entry (@Mod "cursedfate"): its channel, packets, listeners, registries.
package cursedfate;

import cursedfate.client.renderer.CursedfateModEntityRenderers;
import cursedfate.command.CursedfateCommand;
import cursedfate.init.CursedfateModEntities;
import cursedfate.init.CursedfateModMobEffects;
import cursedfate.network.CursedfateModVariables;
import cursedfate.network.HotbarKeyMessage;
import cursedfate.network.MainMenuButtonMessage;
import cursedfate.world.inventory.MainMenuMenu;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Builds the network channel, whose version "1" must match on both sides, registers four packets
 * under ids 0 to 3 with their directions, hooks the entity and effect registries, capability
 * registration and, on the client only, entity renderers to the mod bus, and subscribes three
 * classes to the Forge bus.
 */
@Mod("cursedfate")
public class CursedfateMod {
    public static final String MODID = "cursedfate";
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel PACKET_HANDLER = NetworkRegistry.newSimpleChannel(new ResourceLocation(MODID, MODID),
            () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);

    public CursedfateMod() {
        PACKET_HANDLER.registerMessage(0, CursedfateModVariables.PlayerVariablesSyncMessage.class,
                CursedfateModVariables.PlayerVariablesSyncMessage::encode, CursedfateModVariables.PlayerVariablesSyncMessage::decode,
                CursedfateModVariables.PlayerVariablesSyncMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        PACKET_HANDLER.registerMessage(1, MainMenuButtonMessage.class, MainMenuButtonMessage::encode, MainMenuButtonMessage::decode,
                MainMenuButtonMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        PACKET_HANDLER.registerMessage(2, HotbarKeyMessage.class, HotbarKeyMessage::encode, HotbarKeyMessage::decode,
                HotbarKeyMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        PACKET_HANDLER.registerMessage(3, MainMenuMenu.OpenMessage.class, MainMenuMenu.OpenMessage::encode, MainMenuMenu.OpenMessage::decode,
                MainMenuMenu.OpenMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        CursedfateModEntities.REGISTRY.register(modBus);
        CursedfateModMobEffects.REGISTRY.register(modBus);
        modBus.addListener(EventPriority.NORMAL, false, RegisterCapabilitiesEvent.class, CursedfateEvents::registerCapabilities);
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> modBus.addListener(EventPriority.NORMAL, false,
                EntityRenderersEvent.RegisterRenderers.class, CursedfateModEntityRenderers::register));

        MinecraftForge.EVENT_BUS.register(CursedfateModVariables.class);
        MinecraftForge.EVENT_BUS.register(CursedfateEvents.class);
        MinecraftForge.EVENT_BUS.register(CursedfateCommand.class);
    }
}
