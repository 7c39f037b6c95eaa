package com.qualatro.braintransplant.client;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.PlayerModelPart;

public class BrainTransplantDummyPlayer extends RemotePlayer {
  private final byte modelCustomization;

  public BrainTransplantDummyPlayer(ClientLevel level, GameProfile profile, byte modelCustomization) {
    super(level, profile);
    this.modelCustomization = modelCustomization;
    m_6034_(0.0, 0.0, 0.0);
    // Previous coordinates match the current ones, so any interpolation between them still lands
    // on the origin.
    this.f_19854_ = 0.0;
    this.f_19855_ = 0.0;
    this.f_19856_ = 0.0;
  }

  public boolean m_5833_() {
    return false;
  }

  public boolean m_36170_(PlayerModelPart part) {
    // A part shows only if all its mask bits are set; for example byte 0x03 with mask 0x02 gives
    // 0x02, which equals the mask, so the part shows.
    return (this.modelCustomization & part.m_36445_()) == part.m_36445_();
  }

  @Override
  public ResourceLocation m_108560_() {
    if (m_108558_() == null) {
      // Starts the lookup at most once per uuid; until it completes, resolvedSkin is null and the
      // inherited result is used.
      ClientDisguiseRegistry.ensureSkinResolving(m_20148_(), m_36316_().getName());
      ResourceLocation resolved = ClientDisguiseRegistry.resolvedSkin(m_20148_());
      if (resolved != null) {
        return resolved;
      }
    }
    return super.m_108560_();
  }

  @Override
  public String m_108564_() {
    if (m_108558_() == null) {
      String resolved = ClientDisguiseRegistry.resolvedModel(m_20148_());
      if (resolved != null) {
        return resolved;
      }
    }
    return super.m_108564_();
  }

  @Override
  public EntityDimensions m_6972_(Pose pose) {
    // Keeps the inherited width but reports a height of 1000.
    return new EntityDimensions(super.m_6972_(pose).f_20377_, 1000.0f, true);
  }
}
