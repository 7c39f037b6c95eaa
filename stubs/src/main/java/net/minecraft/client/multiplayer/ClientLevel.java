// Stand-in for Minecraft's ClientLevel: the client's copy of a level, holding the client copies of its entities by network id.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }

    public Iterable<Entity> m_104735_() {
        return entities();
    }

    /** Adds a client copy under its network id, replacing any entity with that id (EntityJoinLevelEvent may cancel it). */
    public void m_104627_(int id, Entity entity) {
        m_104739_(id, Entity.RemovalReason.DISCARDED);
        entity.m_20234_(id);
        m_7967_(entity);
    }

    /** Removes the entity with that network id (posts EntityLeaveLevelEvent). */
    public void m_104739_(int id, Entity.RemovalReason reason) {
        Entity entity = m_6815_(id);
        if (entity != null) entity.m_142687_(reason);
    }
}
