// Stand-in for Forge's RegisterClientReloadListenersEvent (mod bus): collects the client resource reload listeners.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;

public class RegisterClientReloadListenersEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public void registerReloadListener(PreparableReloadListener reloadListener) { listeners.add(reloadListener); }

    /** What was registered, for the client's resource manager to call on reload. */
    public List<PreparableReloadListener> getListeners() { return Collections.unmodifiableList(listeners); }
}
