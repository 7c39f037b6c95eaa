/*
 * Draws a corpse entity by building a client-only fake player for the corpse's owner and passing
 * it to the ordinary renderer for that player, inside transforms that turn it by the corpse's yaw.
 * Fake players are cached per owner and model-customization byte. The cache is tied to one client
 * level and is emptied when the level changes or the client logs out. While a dummy is drawn,
 * ClientDisguiseRegistry is told which corpse id is being drawn, so look lookups made during that
 * call return that corpse's stored look.
 */
package com.qualatro.braintransplant.client;

import com.qualatro.braintransplant.BrainTransplantAddon;
import com.qualatro.braintransplant.BrainTransplantCorpseEntity;
import com.qualatro.braintransplant.ModEntities;
import com.qualatro.braintransplant.compat.OptionalCompat;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

public class BrainTransplantCorpseRenderer extends EntityRenderer<BrainTransplantCorpseEntity> {
  /**
   * Cache key; the customization byte is fixed in a dummy when it is built, so the same owner with
   * two different bytes needs two separate dummies.
   */
  private record DummyKey(UUID owner, byte modelCustomization) {
  }

  /**
   * Shared by every renderer instance and filled lazily on first render; entries are never removed
   * one by one, only cleared all at once.
   */
  private static final Map<DummyKey, BrainTransplantDummyPlayer> DUMMIES = new HashMap<>();
  /**
   * Level the cached dummies were built in, compared by identity so any new ClientLevel instance
   * throws the old dummies away.
   */
  private static ClientLevel dummiesLevel;

  public BrainTransplantCorpseRenderer(EntityRendererProvider.Context context) {
    super(context);
  }

  @Override
  public boolean m_5523_(BrainTransplantCorpseEntity entity, Frustum frustum, double x, double y, double z) {
    // Answers false whenever a mod with id "corpse" is loaded, so this renderer then never draws;
    // otherwise the inherited frustum check decides.
    return !ModList.get().isLoaded(OptionalCompat.CORPSE) && super.m_5523_(entity, frustum, x, y, z);
  }

  @Mod.EventBusSubscriber(value = Dist.CLIENT, modid = BrainTransplantAddon.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
  public static final class CorpseRendererRegistration {
    private CorpseRendererRegistration() {
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
      event.registerEntityRenderer(ModEntities.CORPSE.get(), BrainTransplantCorpseRenderer::new);
    }
  }

  @Mod.EventBusSubscriber(value = Dist.CLIENT, modid = BrainTransplantAddon.MOD_ID)
  public static final class CorpseRendererReset {
    private CorpseRendererReset() {
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
      DUMMIES.clear();
      // Forgetting the level as well means the next render starts a fresh cache for whatever level
      // is current.
      dummiesLevel = null;
    }

    @SubscribeEvent
    public static void onRenderNameTag(RenderNameTagEvent event) {
      // Denies the tag for every BrainTransplantDummyPlayer wherever it is drawn, not only under
      // this renderer.
      if (event.getEntity() instanceof BrainTransplantDummyPlayer) {
        event.setResult(Event.Result.DENY);
      }
    }
  }

  @Override
  public ResourceLocation m_5478_(BrainTransplantCorpseEntity entity) {
    // No resource of its own; everything drawn comes from the delegated player renderer.
    return null;
  }

  @Override
  public void m_7392_(BrainTransplantCorpseEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
      MultiBufferSource buffer, int packedLight) {
    var owner = entity.getOwnerId();
    // Owner-less corpses are skipped, and a ClientLevel is required because the dummy's
    // constructor takes one.
    if (owner == null || !(entity.m_9236_() instanceof ClientLevel clientLevel)) {
      return;
    }
    if (dummiesLevel != clientLevel) {
      DUMMIES.clear();
      dummiesLevel = clientLevel;
    }
    byte modelCustomization = entity.getModelCustomization();
    // The profile is resolved once per key, so later player-list changes never reach an existing
    // dummy.
    var dummy = DUMMIES.computeIfAbsent(new DummyKey(owner, modelCustomization),
        key -> new BrainTransplantDummyPlayer(clientLevel, resolveProfile(key.owner()), key.modelCustomization()));

    poseStack.m_85836_();
    poseStack.m_252781_(Axis.f_252436_.m_252977_(-entity.m_146908_()));
    poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0f));
    // After rotating by the negated yaw and then -90 degrees, the model is shifted by (0, -1,
    // 0.125625) before drawing.
    poseStack.m_85837_(0.0, -1.0, 0.125625);

    var mc = Minecraft.m_91087_();
    EntityRenderer<? super BrainTransplantDummyPlayer> renderer = mc.m_91290_().m_114382_(dummy);
    // The try/finally guarantees endCorpseRender runs; if corpse mode stayed on, lookOf would
    // return this corpse's look for every player drawn afterwards.
    ClientDisguiseRegistry.beginCorpseRender(entity.m_19879_());
    try {
      // Yaw 0 and partial tick 1.0 suffice because the dummy's current and previous positions are
      // both the origin.
      renderer.m_7392_(dummy, 0.0f, 1.0f, poseStack, buffer, packedLight);
    } finally {
      ClientDisguiseRegistry.endCorpseRender();
    }

    poseStack.m_85849_();
  }

  /**
   * Uses the owner's player-list profile when connected; otherwise falls back to a bare profile
   * with an empty name, whose skin the dummy then resolves through ClientDisguiseRegistry.
   */
  private GameProfile resolveProfile(UUID id) {
    var mc = Minecraft.m_91087_();
    if (mc.m_91403_() != null) {
      PlayerInfo info = mc.m_91403_().m_104949_(id);
      if (info != null) {
        return info.m_105312_();
      }
    }
    return new GameProfile(id, "");
  }
}
