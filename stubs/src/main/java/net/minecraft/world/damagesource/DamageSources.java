// Stand-in for Minecraft's DamageSources: factory of the common damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /**
     * Shared static sources, unlike Minecraft, which builds them per instance from its damage-type
     * registry.
     */
    private static final DamageSource GENERIC = new DamageSource("generic", null, null, false);
    private static final DamageSource GENERIC_KILL = new DamageSource("genericKill", null, null, true);
    private static final DamageSource FALL = new DamageSource("fall", null, null, false);

    public DamageSource m_269264_() { return GENERIC; }
    public DamageSource genericKill() { return GENERIC_KILL; }
    public DamageSource fall() { return FALL; }
    public DamageSource m_269075_(Player attacker) { return new DamageSource("player", attacker, attacker, false); }
    public DamageSource m_269333_(LivingEntity attacker) { return new DamageSource("mob", attacker, attacker, false); }
}
