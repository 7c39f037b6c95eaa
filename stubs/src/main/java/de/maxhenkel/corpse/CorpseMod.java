// Stand-in for the optional corpse mod's entry (@Mod "corpse"): corpse entity type, death listener, history command.
package de.maxhenkel.corpse;

import de.maxhenkel.corpse.corelib.death.Death;
import de.maxhenkel.corpse.corelib.death.PlayerDeathEvent;
import de.maxhenkel.corpse.entities.CorpseEntity;
import de.maxhenkel.corpse.entities.CorpseRenderer;
import de.maxhenkel.corpse.entities.DummyPlayer;
import de.maxhenkel.corpse.gui.DeathHistoryScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod("corpse")
public class CorpseMod {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "corpse");
    public static final RegistryObject<EntityType<CorpseEntity>> CORPSE = ENTITY_TYPES.register("corpse",
            () -> EntityType.Builder.<CorpseEntity>m_20704_(CorpseEntity::new, MobCategory.MISC).m_20699_(2.0F, 0.5F).m_20712_("corpse"));
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("corpse", "main"),
            () -> "1", "1"::equals, "1"::equals);
    /** Each player's deaths, oldest first (kept for the server's lifetime). */
    private static final Map<UUID, List<Death>> HISTORY = new HashMap<>();

    public CorpseMod() {
        ENTITY_TYPES.register(FMLJavaModLoadingContext.get().getModEventBus());
        CHANNEL.registerMessage(0, HistoryMessage.class, HistoryMessage::encode, HistoryMessage::decode, HistoryMessage::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        MinecraftForge.EVENT_BUS.register(CorpseMod.class);
        FMLJavaModLoadingContext.get().getModEventBus().addListener(EventPriority.NORMAL, false, EntityRenderersEvent.RegisterRenderers.class,
                event -> event.registerEntityRenderer(CORPSE.get(), CorpseRenderer::new));
    }

    private static boolean deathListenerAdded;

    /**
     * The corpse is made from the death's drops, i.e. once every death listener has run: the listener is added
     * when the server starts, after all mods registered theirs, at the lowest priority.
     */
    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        if (deathListenerAdded) return;
        deathListenerAdded = true;
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingDeathEvent.class, CorpseMod::onDeath);
    }

    /** A dying player's items go into a Death, a corpse holding it is spawned where they died, then PlayerDeathEvent fires. */
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Death death = Death.fromPlayer(player);
        // This stub keeps the death history only in memory, so it is lost when the server stops,
        // unlike the corpse mod, which saves each death to the world's save folder and can list it
        // again after a restart.
        HISTORY.computeIfAbsent(player.m_20148_(), id -> new ArrayList<>()).add(death);
        CorpseEntity corpse = CorpseEntity.create(player, death);
        player.m_284548_().m_7967_(corpse);
        MinecraftForge.EVENT_BUS.post(new PlayerDeathEvent(death, player));
    }

    /** A corpse's model shows no name tag. */
    @SubscribeEvent
    public static void onNameTag(RenderNameTagEvent event) {
        if (event.getEntity() instanceof DummyPlayer) event.setResult(Event.Result.DENY);
    }

    /** `/death history`: sends the caller's deaths (without items) to their client, which opens the history screen. */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("death").then(Commands.m_82127_("history").executes(ctx -> {
            ServerPlayer player = ctx.getSource().m_81375_();
            ListTag list = new ListTag();
            for (Death death : HISTORY.getOrDefault(player.m_20148_(), List.of())) list.add(death.toNBT(false));
            CompoundTag tag = new CompoundTag();
            tag.m_128365_("Deaths", list);
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new HistoryMessage(tag));
            return list.size();
        })));
    }

    public record HistoryMessage(CompoundTag deaths) {
        static void encode(HistoryMessage m, FriendlyByteBuf buf) { buf.m_130079_(m.deaths); }

        static HistoryMessage decode(FriendlyByteBuf buf) { return new HistoryMessage(buf.m_130260_()); }

        static void handle(HistoryMessage m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                List<Death> deaths = new ArrayList<>();
                ListTag list = m.deaths.m_128437_("Deaths", 10);
                for (int i = 0; i < list.size(); i++) deaths.add(Death.fromNBT(list.m_128728_(i)));
                Minecraft.m_91087_().m_91152_(new DeathHistoryScreen(deaths));
            });
            ctx.get().setPacketHandled(true);
        }
    }
}
