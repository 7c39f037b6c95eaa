// Stand-in for Forge's DeferredRegister: collects a mod's entries and adds them to the registry when its RegisterEvent fires.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean seenRegisterEvent;
    private boolean registeredToBus;

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> reg, String modid) { return new DeferredRegister<>(reg, modid); }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        if (seenRegisterEvent)
            throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        ResourceLocation key = new ResourceLocation(modid, name);
        RegistryObject<I> ret = new RegistryObject<>(key, registry);
        for (RegistryObject<T> existing : entries.keySet())
            if (existing.getId().equals(key)) throw new IllegalArgumentException("Duplicate registration " + name);
        entries.put((RegistryObject<T>) ret, sup);
        return ret;
    }

    public void register(IEventBus bus) {
        if (registeredToBus) throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        registeredToBus = true;
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, this::addEntries);
    }

    private void addEntries(RegisterEvent event) {
        // Matches the event by registry object identity, whereas Forge compares the event's
        // registry key.
        if (event.getForgeRegistry() != registry) return;
        seenRegisterEvent = true;
        for (Map.Entry<RegistryObject<T>, Supplier<? extends T>> e : entries.entrySet()) {
            registry.register(e.getKey().getId(), e.getValue().get());
            e.getKey().updateReference();
        }
    }
}
