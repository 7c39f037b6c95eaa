/*
 * Client-side tables of the identity a player appears as: live disguises keyed by possessor uuid,
 * corpse looks keyed by corpse entity id, and looks for history dummies keyed weakly by player
 * object. lookOf chooses among them: the current corpse's look during a corpse render, then a
 * tracked history dummy's look, then any disguise. Skin, model and cape for a target uuid are
 * fetched asynchronously from the skin manager and stored in maps, with one request per uuid.
 * Logout, respawn and entity removal clear the relevant tables.
 */
package com.qualatro.braintransplant.client;

import com.qualatro.braintransplant.BrainTransplantAddon;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class ClientDisguiseRegistry {
  private ClientDisguiseRegistry() {
  }

  public record DisguiseInfo(UUID uuid, String name, int layers) {
  }

  private static final Map<UUID, DisguiseInfo> DISGUISES = new ConcurrentHashMap<>();
  private static final Map<UUID, ResourceLocation> RESOLVED_SKINS = new ConcurrentHashMap<>();
  private static final Map<UUID, String> RESOLVED_MODELS = new ConcurrentHashMap<>();
  private static final Map<UUID, ResourceLocation> RESOLVED_CAPES = new ConcurrentHashMap<>();
  /**
   * Uuids whose lookup has started; this stops repeated requests for the same uuid.
   */
  private static final Set<UUID> REQUESTED_SKINS = ConcurrentHashMap.newKeySet();

  public static void set(UUID possessor, UUID disguisedAsUuid, String disguisedAsName, int disguisedAsLayers) {
    DISGUISES.put(possessor, new DisguiseInfo(disguisedAsUuid, disguisedAsName, disguisedAsLayers));
    // Allows a new lookup for a uuid that was requested before but still has no resolved skin.
    REQUESTED_SKINS.remove(disguisedAsUuid);
    ensureSkinResolving(disguisedAsUuid, disguisedAsName);
  }

  public static void clear(UUID possessor) {
    DISGUISES.remove(possessor);
  }

  private static final Map<Integer, DisguiseInfo> CORPSE_LOOKS = new ConcurrentHashMap<>();
  /**
   * Plain static fields; they hold values only between beginCorpseRender and endCorpseRender.
   */
  private static boolean renderingCorpse;
  private static DisguiseInfo renderingCorpseLook;

  public static void setCorpseLook(int corpseEntityId, UUID lookUuid, String lookName, int lookLayers) {
    CORPSE_LOOKS.put(corpseEntityId, new DisguiseInfo(lookUuid, lookName, lookLayers));
    ensureSkinResolving(lookUuid, lookName);
  }

  public static void beginCorpseRender(int corpseEntityId) {
    renderingCorpse = true;
    // Null when no look was stored for that corpse, and corpseLookOf then returns null.
    renderingCorpseLook = CORPSE_LOOKS.get(corpseEntityId);
  }

  public static void endCorpseRender() {
    renderingCorpse = false;
    renderingCorpseLook = null;
  }

  // Marks a history dummy that deliberately has no look, as opposed to one that is not tracked at all.
  private static final DisguiseInfo NO_LOOK = new DisguiseInfo(null, "", -1);
  /**
   * Weak keys let dummies drop out once nothing else references them; the synchronized wrapper
   * guards concurrent access.
   */
  private static final Map<Player, DisguiseInfo> HISTORY_LOOKS = Collections.synchronizedMap(new WeakHashMap<>());

  public static void setHistoryLook(Player historyDummy, DisguiseInfo look) {
    // A null look is stored as NO_LOOK, so the dummy still counts as tracked and never falls back
    // to a disguise.
    HISTORY_LOOKS.put(historyDummy, look == null ? NO_LOOK : look);
    if (look != null) {
      ensureSkinResolving(look.uuid(), look.name());
    }
  }

  public static DisguiseInfo corpseLookOf(Player dummy) {
    if (renderingCorpse) {
      // During a corpse render, every player queried gets the corpse look, whatever the argument.
      return renderingCorpseLook;
    }
    DisguiseInfo history = HISTORY_LOOKS.get(dummy);
    return history == NO_LOOK ? null : history;
  }

  public static DisguiseInfo lookOf(Player player) {
    // Tracked history dummies never reach DISGUISES, even when they hold NO_LOOK.
    if (renderingCorpse || HISTORY_LOOKS.containsKey(player)) {
      return corpseLookOf(player);
    }
    return DISGUISES.get(player.m_20148_());
  }

  @Mod.EventBusSubscriber(value = Dist.CLIENT, modid = BrainTransplantAddon.MOD_ID)
  public static final class Reset {
    private Reset() {
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
      DISGUISES.clear();
      REQUESTED_SKINS.clear();
      CORPSE_LOOKS.clear();
    }

    @SubscribeEvent
    public static void onRespawn(ClientPlayerNetworkEvent.Clone event) {
      // Corpse looks are dropped on respawn, while disguises remain.
      CORPSE_LOOKS.clear();
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
      // Only removals from a client-side level free a corpse look.
      if (event.getLevel().m_5776_()) {
        CORPSE_LOOKS.remove(event.getEntity().m_19879_());
      }
    }
  }

  public static ResourceLocation resolvedSkin(UUID targetUuid) {
    return RESOLVED_SKINS.get(targetUuid);
  }

  public static ResourceLocation resolvedCape(UUID targetUuid) {
    return RESOLVED_CAPES.get(targetUuid);
  }

  public static String resolvedModel(UUID targetUuid) {
    return RESOLVED_MODELS.get(targetUuid);
  }

  public static void ensureSkinResolving(UUID targetUuid, String targetName) {
    // Returns early if a skin is already resolved or a request was already made; add both checks
    // the uuid and marks it as requested.
    if (RESOLVED_SKINS.containsKey(targetUuid) || !REQUESTED_SKINS.add(targetUuid)) {
      return;
    }
    GameProfile profile = new GameProfile(targetUuid, targetName);
    Minecraft.m_91087_().m_91109_().m_118817_(profile, (type, location, texture) -> {
      if (type == MinecraftProfileTexture.Type.SKIN) {
        RESOLVED_SKINS.put(targetUuid, location);
        String model = texture.getMetadata("model");
        // A skin with no model metadata is recorded as "default".
        RESOLVED_MODELS.put(targetUuid, model == null ? "default" : model);
      } else if (type == MinecraftProfileTexture.Type.CAPE) {
        RESOLVED_CAPES.put(targetUuid, location);
      }
    }, false);
  }
}
