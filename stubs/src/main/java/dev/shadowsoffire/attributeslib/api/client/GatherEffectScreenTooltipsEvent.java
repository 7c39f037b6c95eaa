// Stand-in for the attributes library's client event: collects the tooltip lines shown for an effect on the effects screen.
package dev.shadowsoffire.attributeslib.api.client;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.eventbus.api.Event;

public class GatherEffectScreenTooltipsEvent extends Event {
    private final MobEffectInstance effectInstance;
    private final List<Component> tooltip;

    public GatherEffectScreenTooltipsEvent(MobEffectInstance effectInstance, List<Component> tooltip) {
        this.effectInstance = effectInstance;
        this.tooltip = tooltip;
    }

    public MobEffectInstance getEffectInstance() { return effectInstance; }

    /** The lines, mutable: listeners add to it. */
    public List<Component> getTooltip() { return tooltip; }
}
