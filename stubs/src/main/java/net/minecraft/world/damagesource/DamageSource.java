// Stand-in for Minecraft's DamageSource: the kind of damage and the entities that caused it.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class DamageSource {
    private final String msgId;
    private final Entity directEntity, causingEntity;
    private final boolean bypassesInvulnerability;

    public DamageSource(String msgId, Entity directEntity, Entity causingEntity, boolean bypassesInvulnerability) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.bypassesInvulnerability = bypassesInvulnerability;
    }

    public String m_19385_() { return msgId; }
    public Entity m_7639_() { return causingEntity; }
    public Entity m_7640_() { return directEntity; }
    public boolean bypassesInvulnerability() { return bypassesInvulnerability; }

    public Component m_6157_(LivingEntity victim) {
        String name = victim.m_5446_().getString();
        Entity killer = causingEntity != null ? causingEntity : victim.m_21232_();
        // Fixed English for every kind here; the game picks a translatable "death.attack." message
        // by message id.
        return Component.m_237113_(killer != null && killer != victim ? name + " was slain by " + killer.m_5446_().getString() : name + " died");
    }

    public String toString() { return "DamageSource (" + msgId + ")"; }
}
