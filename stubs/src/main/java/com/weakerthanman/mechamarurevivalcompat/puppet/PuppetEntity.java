// Stand-in for the puppet addon's puppet body: a mob a puppet user can claim and transfer into.
package com.weakerthanman.mechamarurevivalcompat.puppet;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * A mob that keeps an owner UUID in NBT; nearestUnclaimed gives the closest living ownerless
 * puppet near the player, or null.
 */
public class PuppetEntity extends Mob {
    private UUID owner;

    public PuppetEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public UUID getOwner() { return owner; }

    public void setOwner(UUID owner) { this.owner = owner; }

    public static PuppetEntity nearestUnclaimed(ServerPlayer player, double range) {
        PuppetEntity best = null;
        for (PuppetEntity p : player.m_9236_().m_6443_(PuppetEntity.class, player.m_20191_().m_82400_(range), p -> p.owner == null && p.m_6084_()))
            if (best == null || p.m_20280_(player) < best.m_20280_(player)) best = p;
        return best;
    }

    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (owner != null) tag.m_128362_("Owner", owner);
    }

    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Owner")) owner = tag.m_128342_("Owner");
    }
}
