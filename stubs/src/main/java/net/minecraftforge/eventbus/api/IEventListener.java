// Stand-in for Forge's IEventListener: one registered handler (or a priority marker).
package net.minecraftforge.eventbus.api;

public interface IEventListener {
    void invoke(Event event);
}
