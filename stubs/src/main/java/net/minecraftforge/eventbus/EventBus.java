// Stand-in for Forge's EventBus: registers @SubscribeEvent methods and lambdas, posts events in priority order.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.IEventListener;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private static int maxID = 0;

    private final int busID;
    private final Set<Object> registered = Collections.newSetFromMap(new IdentityHashMap<>());

    public EventBus() {
        synchronized (EventBus.class) { busID = maxID++; }
    }

    @Override
    public void register(Object target) {
        if (!registered.add(target)) return;
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        for (Method method : cls.getMethods()) {
            SubscribeEvent sub = method.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(method.getModifiers()) != isClass) continue;
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0]))
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent annotation, but requires " + params.length
                        + " arguments. Event handler methods must require a single argument of an Event subtype.");
            Type filter = null;
            if (GenericEvent.class.isAssignableFrom(params[0])) {
                Type param = method.getGenericParameterTypes()[0];
                if (param instanceof ParameterizedType pt) {
                    filter = pt.getActualTypeArguments()[0];
                    if (filter instanceof ParameterizedType inner) filter = inner.getRawType();
                    else if (filter instanceof WildcardType w && w.getLowerBounds().length == 0
                            && w.getUpperBounds().length == 1 && w.getUpperBounds()[0] == Object.class) filter = null;
                }
            }
            ListenerList.of(params[0]).register(busID, sub.priority(), new MethodListener(target, method, sub.receiveCanceled(), filter));
        }
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        // A GenericEvent type is accepted here and registered with no filter, so the lambda gets
        // every generic type; Forge's EventBus rejects generic event types in addListener with
        // IllegalArgumentException and points to addGenericListener.
        ListenerList.of(eventType).register(busID, priority, new ConsumerListener<>(eventType, consumer, receiveCancelled));
    }

    @Override
    public boolean post(Event event) {
        // Listener exceptions go straight to the caller here; Forge's post first hands them to the
        // bus's exception handler, which logs them with the listener list, and then rethrows.
        for (IEventListener listener : event.getListenerList().getListeners(busID)) listener.invoke(event);
        return event.isCancelable() && event.isCanceled();
    }

    private static boolean accepts(Event event, boolean receiveCanceled, Type filter) {
        if (event.isCancelable() && event.isCanceled() && !receiveCanceled) return false;
        return filter == null || !(event instanceof GenericEvent<?> g) || filter == g.getGenericType();
    }

    /** An @SubscribeEvent method; described as Forge describes its generated handlers ("ASM: <target> <name><descriptor>"). */
    private static final class MethodListener implements IEventListener {
        private final Object target;
        private final Method method;
        private final boolean receiveCanceled;
        private final Type filter;
        private final String readable;

        MethodListener(Object target, Method method, boolean receiveCanceled, Type filter) {
            this.target = target;
            this.method = method;
            this.receiveCanceled = receiveCanceled;
            this.filter = filter;
            method.setAccessible(true);
            this.readable = "ASM: " + target + " " + method.getName() + org.objectweb.asm.Type.getMethodDescriptor(method);
        }

        @Override
        public void invoke(Event event) {
            if (!accepts(event, receiveCanceled, filter)) return;
            try {
                method.invoke(target instanceof Class<?> ? null : target, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException re) throw re;
                if (cause instanceof Error err) throw err;
                // A checked exception from the handler comes out wrapped in RuntimeException;
                // Forge's generated handlers call the method directly, so the checked exception
                // itself propagates.
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public String toString() { return readable; }
    }

    private static final class ConsumerListener<T extends Event> implements IEventListener {
        private final Class<T> type;
        private final Consumer<T> consumer;
        private final boolean receiveCanceled;

        ConsumerListener(Class<T> type, Consumer<T> consumer, boolean receiveCanceled) {
            this.type = type;
            this.consumer = consumer;
            this.receiveCanceled = receiveCanceled;
        }

        @Override
        public void invoke(Event event) {
            if (accepts(event, receiveCanceled, null)) consumer.accept(type.cast(event));
        }

        @Override
        public String toString() { return "Lambda: " + consumer; }
    }
}
