// Stand-in for Forge's ListenerList: per event class and bus id, listeners kept by priority; subclasses see their parents' listeners.
package net.minecraftforge.eventbus;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventListener;

public class ListenerList {
    private static final Map<Class<?>, ListenerList> LISTS = new HashMap<>();

    private final ListenerList parent;
    private final Map<Integer, EnumMap<EventPriority, List<IEventListener>>> byBus = new HashMap<>();

    private ListenerList(ListenerList parent) { this.parent = parent; }

    public static synchronized ListenerList of(Class<?> eventClass) {
        ListenerList list = LISTS.get(eventClass);
        if (list == null) {
            ListenerList parent = eventClass == Event.class ? null : of(eventClass.getSuperclass());
            list = new ListenerList(parent);
            LISTS.put(eventClass, list);
        }
        return list;
    }

    public static boolean isCancelable(Class<?> eventClass) { return inherits(eventClass, Cancelable.class); }

    private static boolean inherits(Class<?> c, Class<? extends Annotation> annotation) {
        for (; c != null && c != Object.class; c = c.getSuperclass())
            if (c.isAnnotationPresent(annotation)) return true;
        return false;
    }

    /** The listeners for one bus, in call order: each priority marker followed by that priority's listeners, parents' first. */
    public synchronized IEventListener[] getListeners(int busID) {
        // Adds every priority marker even with no listeners behind it; Forge adds a marker only
        // before a non-empty group.
        List<IEventListener> out = new ArrayList<>();
        for (EventPriority priority : EventPriority.values()) {
            out.add(priority);
            collect(busID, priority, out);
        }
        return out.toArray(new IEventListener[0]);
    }

    private void collect(int busID, EventPriority priority, List<IEventListener> out) {
        // Parent listeners go first here; Forge lists the class's own listeners before its
        // parent's.
        if (parent != null) parent.collect(busID, priority, out);
        EnumMap<EventPriority, List<IEventListener>> lists = byBus.get(busID);
        if (lists != null && lists.containsKey(priority)) out.addAll(lists.get(priority));
    }

    public synchronized void register(int busID, EventPriority priority, IEventListener listener) {
        byBus.computeIfAbsent(busID, id -> new EnumMap<>(EventPriority.class))
                .computeIfAbsent(priority, p -> new ArrayList<>()).add(listener);
    }
}
