/*
 * Swaps the name tag text of any player that ClientDisguiseRegistry.lookOf maps to a look, so
 * disguised players, history dummies and players drawn during a corpse render show that look's
 * name.
 */
package com.qualatro.braintransplant.client;

import com.qualatro.braintransplant.BrainTransplantAddon;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = BrainTransplantAddon.MOD_ID, value = Dist.CLIENT)
public final class HardcorePossessionNameTag {
  private HardcorePossessionNameTag() {
  }

  @SubscribeEvent
  public static void onRenderNameTag(RenderNameTagEvent event) {
    if (event.getEntity() instanceof Player player) {
      var disguise = ClientDisguiseRegistry.lookOf(player);
      // A null look leaves the tag as it is, and that includes history dummies that hold NO_LOOK.
      if (disguise != null) {
        event.setContent(Component.m_237113_(disguise.name()));
      }
    }
  }
}
