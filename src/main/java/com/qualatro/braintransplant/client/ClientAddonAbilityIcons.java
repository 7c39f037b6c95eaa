/*
 * At the end of each client tick, copies 14-pixel icon cells from per-addon source images into the
 * shared abilities atlas, so every registered addon technique has icons at its virtual cell ids. A
 * pass is skipped while the atlas object, aura colour and registry signature are unchanged, except
 * that a pass is retried every 40 ticks while some entry lacked a source or failed. If the atlas
 * is not a DynamicTexture with pixels, it is loaded from resources, patched, and registered again
 * as a DynamicTexture, and later passes patch that texture in place. Each tick also sets the
 * icon-swap suppression and Kusakabe-ring flags from brain-transplant state, and all state resets
 * when there is no local player.
 */
package com.qualatro.braintransplant.client;

import com.qualatro.addonpatcher.AbilitySlotData;
import com.qualatro.addonpatcher.AtlasDimensions;
import com.qualatro.addonpatcher.ClientIconSourceRegistry;
import com.qualatro.addonpatcher.ClientIconSwapSuppression;
import com.qualatro.addonpatcher.ClientSimpleDomainIcon;
import com.qualatro.addonpatcher.ClientTechniqueRegistry;
import com.qualatro.addonpatcher.TechniqueEntry;
import com.qualatro.auras.AuraColors;
import com.qualatro.auras.client.AddonTechIconCompat;
import com.qualatro.braintransplant.BrainTransplantAddon;
import com.qualatro.braintransplant.BrainTransplantPlayerState;
import com.qualatro.braintransplant.ClientBrainTransplantState;
import com.qualatro.braintransplant.compat.OptionalCompat;
import com.mojang.blaze3d.platform.NativeImage;

import cursedfate.network.CursedfateModVariables;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = BrainTransplantAddon.MOD_ID)
public class ClientAddonAbilityIcons {

  private static final ResourceLocation ABILITIES =
      new ResourceLocation("cursedfate", "textures/screens/abilities.png");

  /**
   * Width of one atlas cell and the maximum number of pixel rows copied per cell.
   */
  private static final int CELL_SIZE = 14;

  private static final String NEW_SHADOW_STYLE = "NewShadowStyle";

  private static AbstractTexture lastSeenAbilities;
  private static String lastPatchedColour;
  /**
   * Signature of the registry contents at the last pass; compared by equality to detect added,
   * removed or changed entries.
   */
  private static Set<List<Object>> lastPatchedEntries = Set.of();

  private static final int RETRY_INTERVAL_TICKS = 40;

  /**
   * True when the last pass left at least one entry unpatched.
   */
  private static boolean pendingSources;
  /**
   * Countdown until the next retry while pendingSources is set.
   */
  private static int retryTicks;

  @SubscribeEvent
  public static void onClientTick(TickEvent.ClientTickEvent event) {
    if (event.phase != TickEvent.Phase.END) {
      return;
    }
    Minecraft mc = Minecraft.m_91087_();
    Player player = mc.f_91074_;
    // No player means no session, so everything is reset and the next session patches from
    // scratch.
    if (player == null) {
      lastSeenAbilities = null;
      lastPatchedColour = null;
      lastPatchedEntries = Set.of();
      pendingSources = false;
      retryTicks = 0;
      ClientIconSwapSuppression.suppressed = false;
      ClientSimpleDomainIcon.kusakabeRing = false;
      return;
    }
    boolean localIsBrainTransplant = !ClientBrainTransplantState.getUnlockedTechnique().isEmpty()
        || !ClientBrainTransplantState.getCopyLockedTechnique().isEmpty();
    // Checks lock slots 1 through 5 only while nothing has matched yet.
    for (int lockSlot = 1; !localIsBrainTransplant && lockSlot <= BrainTransplantPlayerState.MAX_LOCKED_ABILITIES; lockSlot++) {
      localIsBrainTransplant = !ClientBrainTransplantState.getLockedTechnique(lockSlot).isEmpty();
    }
    ClientIconSwapSuppression.suppressed = localIsBrainTransplant;
    ClientSimpleDomainIcon.kusakabeRing = ClientBrainTransplantState.borrowsTechnique(player, NEW_SHADOW_STYLE);

    // The colour comes through OptionalCompat with a null fallback; a null colour means plain
    // vanilla sources are used.
    String colour = OptionalCompat.call(OptionalCompat.AURAS, () -> currentColour(player), null);
    Collection<TechniqueEntry> entries = ClientTechniqueRegistry.all();

    Set<List<Object>> entriesSignature = signatureOf(entries);
    // Compared by identity below, so a replacement atlas registered under ABILITIES forces a new
    // pass.
    AbstractTexture current = mc.m_91097_().m_118506_(ABILITIES);
    // Nothing changed since the last patch; retry periodically only while some sources were missing.
    if (current == lastSeenAbilities && Objects.equals(colour, lastPatchedColour)
        && entriesSignature.equals(lastPatchedEntries)
        && (!pendingSources || --retryTicks > 0)) {
      // With pendingSources set, retryTicks drops on each unchanged tick: starting at 40 after a
      // pass, it reaches 0 on the 40th following tick, so the guard fails and a full pass runs
      // again.
      return;
    }

    boolean allPatched = true;
    for (TechniqueEntry entry : entries) {
      ResourceLocation source = ClientIconSourceRegistry.sourceFor(entry.technique(), entry.addonModId());
      // A technique without a registered source counts as unpatched, which keeps the retries
      // going.
      if (source == null) {
        allPatched = false;
        continue;
      }
      source = preferRecoloredSource(mc, entry, source, colour);
      // Fetched again on every iteration because an earlier patchCells call may have registered a
      // new DynamicTexture; the old reference would reload the atlas from resources and lose the
      // cells already patched.
      current = mc.m_91097_().m_118506_(ABILITIES);
      if (!patchCells(mc, current, entry, source)) {
        allPatched = false;
      }
    }
    // Records the texture now registered, which after the first pass is the replacement, so the
    // next tick compares equal.
    lastSeenAbilities = mc.m_91097_().m_118506_(ABILITIES);
    lastPatchedColour = colour;
    lastPatchedEntries = entriesSignature;
    pendingSources = !allPatched;
    retryTicks = RETRY_INTERVAL_TICKS;
  }

  private static Set<List<Object>> signatureOf(Collection<TechniqueEntry> entries) {
    // One list per entry holding the technique, mod id, base id and each slot's native id, with
    // null for empty slots; a set makes the order of entries irrelevant.
    Set<List<Object>> signature = new HashSet<>();
    for (TechniqueEntry entry : entries) {
      List<Object> parts = new ArrayList<>();
      parts.add(entry.technique());
      parts.add(entry.addonModId());
      parts.add(entry.virtualIdBase());
      AbilitySlotData[] slots = entry.slots();
      if (slots != null) {
        for (AbilitySlotData slot : slots) {
          parts.add(slot == null ? null : slot.nativeId());
        }
      }
      signature.add(parts);
    }
    return signature;
  }

  private static String currentColour(Player player) {
    CursedfateModVariables.PlayerVariables playerVariables = player
        .getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
        .orElse(null);
    if (playerVariables == null || playerVariables.CursedEnergyColour == null
        || playerVariables.CursedEnergyColour.isEmpty()) {
      // A missing capability or an empty colour yields null, meaning no recolouring.
      return null;
    }
    String colour = AuraColors.normalize(playerVariables.CursedEnergyColour);
    // The normalized colour is used only if ResourceLocation.m_135841_ accepts it.
    return (colour == null || colour.isEmpty() || !ResourceLocation.m_135841_(colour)) ? null : colour;
  }

  private static ResourceLocation preferRecoloredSource(
      Minecraft mc, TechniqueEntry entry, ResourceLocation vanillaSource, String colour) {
    if (colour == null) {
      return vanillaSource;
    }
    ResourceLocation candidate = OptionalCompat.call(
        OptionalCompat.AURAS,
        () -> AddonTechIconCompat.abilitiesAtlasVariant(entry.addonModId(), colour),
        null);
    if (candidate == null) {
      return vanillaSource;
    }
    // The variant is used only if the resource manager can find it; otherwise the vanilla source
    // is kept.
    return mc.m_91098_().m_213713_(candidate).isPresent() ? candidate : vanillaSource;
  }

  private static boolean patchCells(Minecraft mc, AbstractTexture current, TechniqueEntry entry,
      ResourceLocation source) {
    NativeImage image;
    boolean needsRegister;
    // An atlas that is already a DynamicTexture with pixels is edited in place; otherwise a copy
    // is loaded from resources and must be registered afterwards.
    if (current instanceof DynamicTexture dynamicTexture && dynamicTexture.m_117991_() != null) {
      image = dynamicTexture.m_117991_();
      needsRegister = false;
    } else {
      image = loadImage(mc, ABILITIES);
      if (image == null) {
        return false;
      }
      needsRegister = true;
    }

    boolean changed = false;
    try (NativeImage sourceImage = loadImage(mc, source)) {
      if (sourceImage == null) {
        // Only a freshly loaded copy is closed here; the in-place image still belongs to the
        // texture.
        if (needsRegister) {
          image.close();
        }
        return false;
      }
      // Rows copied equal the smallest of the atlas height, the source height and 14; for example,
      // a 12-pixel-tall source gives 12 rows.
      int rows = Math.min(Math.min(image.m_85084_(), sourceImage.m_85084_()), CELL_SIZE);
      // Expects entry.slots() to hold at least six elements; null slots are skipped.
      for (int i = 0; i < 6; i++) {
        AbilitySlotData slot = entry.slots()[i];
        if (slot == null) {
          continue;
        }
        // Slot i goes to cell virtualIdBase + i; for example, base 100 and slot 2 give cell 102,
        // which AtlasDimensions turns into pixel coordinates.
        int targetCell = entry.virtualIdBase() + i;
        int targetX = AtlasDimensions.cellX(targetCell);
        int targetY = AtlasDimensions.cellY(targetCell);
        // Source icons sit in one row starting at y 0, each 14 pixels wide; nativeId 3 starts at x
        // 42.
        int sourceX = (int) slot.nativeId() * CELL_SIZE;
        // Cells that would overrun either image are skipped without marking failure.
        if (targetX + CELL_SIZE > image.m_84982_() || targetY + rows > image.m_85084_()
            || sourceX + CELL_SIZE > sourceImage.m_84982_()) {
          continue;
        }
        // Pixels are compared first, so unchanged cells are not written and do not set changed.
        if (!cellMatches(image, targetX, targetY, sourceImage, sourceX, rows)) {
          copyCell(sourceImage, sourceX, image, targetX, targetY, rows);
          changed = true;
        }
      }
    }

    // A loaded copy is always registered; an in-place texture only gets m_117985_ when some cell
    // changed.
    if (needsRegister) {
      mc.m_91097_().m_118495_(ABILITIES, new DynamicTexture(image));
    } else if (changed) {
      ((DynamicTexture) current).m_117985_();
    }
    // True means the atlas and source images were both available, even if every cell was skipped
    // or already matched.
    return true;
  }

  private static boolean cellMatches(NativeImage target, int targetX, int targetY,
      NativeImage source, int sourceX, int rows) {
    for (int x = 0; x < CELL_SIZE; x++) {
      for (int y = 0; y < rows; y++) {
        if (target.m_84985_(targetX + x, targetY + y)
            != source.m_84985_(sourceX + x, y)) {
          return false;
        }
      }
    }
    return true;
  }

  private static void copyCell(NativeImage source, int sourceX, NativeImage target,
      int targetX, int targetY, int rows) {
    for (int x = 0; x < CELL_SIZE; x++) {
      for (int y = 0; y < rows; y++) {
        target.m_84988_(targetX + x, targetY + y, source.m_84985_(sourceX + x, y));
      }
    }
  }

  private static NativeImage loadImage(Minecraft mc, ResourceLocation location) {
    Optional<Resource> resource = mc.m_91098_().m_213713_(location);
    if (resource.isEmpty()) {
      return null;
    }
    try (InputStream stream = resource.get().m_215507_()) {
      // The caller owns the returned image; a missing resource or a read error yields null.
      return NativeImage.m_85058_(stream);
    } catch (IOException e) {
      return null;
    }
  }
}
