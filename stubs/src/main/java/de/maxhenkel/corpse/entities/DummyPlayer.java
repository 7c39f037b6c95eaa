// Stand-in for the corpse mod's client-only player model stand-in: a remote player showing a dead player's look and skin layers.
package de.maxhenkel.corpse.entities;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.world.entity.player.PlayerModelPart;

public class DummyPlayer extends RemotePlayer {
    private final byte model;

    public DummyPlayer(ClientLevel level, GameProfile profile, byte model) {
        super(level, profile);
        this.model = model;
    }

    public boolean m_36170_(PlayerModelPart part) {
        return (model & part.m_36445_()) == part.m_36445_();
    }
}
