// Stand-in for NeoForge's DeferredRegister: entries reach the registry when RegisterEvent is posted on the mod bus.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;

public final class DeferredRegister<T> {
    private final Map<String, T> registry;
    private final String namespace;
    private final Map<String, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(Map<String, T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(Map<String, T> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    /**
     * A repeated name silently replaces its supplier here, whereas NeoForge throws on a duplicate
     * registration.
     */
    public void register(String name, Supplier<? extends T> supplier) {
        entries.put(name, supplier);
    }

    public void register(IEventBus bus) {
        bus.addListener(RegisterEvent.class, event ->
            entries.forEach((name, supplier) -> registry.put(namespace + ":" + name, supplier.get())));
    }
}
