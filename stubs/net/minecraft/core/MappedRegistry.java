// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The registry implementation: entries kept in registration order. */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (byId.containsKey(entryKey.location())) {
            throw new IllegalStateException("Duplicate registration " + entryKey);
        }
        Holder.Reference<T> holder = new Holder.Reference<>(entryKey, value);
        byId.put(entryKey.location(), holder);
        byValue.put(value, holder);
        return holder;
    }

    /** Host-side: vanilla entries are registered lazily by touching their classes before the first lookup. */
    protected void ready() {
        BuiltInRegistries.bootstrap();
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    @Nullable
    public T get(@Nullable ResourceLocation id) {
        ready();
        Holder.Reference<T> h = id == null ? null : byId.get(id);
        return h == null ? null : h.value();
    }

    @Override
    @Nullable
    public T get(@Nullable ResourceKey<T> entryKey) { return entryKey == null ? null : get(entryKey.location()); }

    @Override
    @Nullable
    public ResourceLocation getKey(T value) {
        ready();
        Holder.Reference<T> h = byValue.get(value);
        return h == null ? null : h.key().location();
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        ready();
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        ready();
        return byId.containsKey(id);
    }

    @Override
    public boolean containsKey(ResourceKey<T> entryKey) { return containsKey(entryKey.location()); }

    @Override
    public Optional<T> getOptional(@Nullable ResourceLocation id) {
        ready();
        return Optional.ofNullable(id == null ? null : byId.get(id)).map(Holder.Reference::value);
    }

    @Override
    public Optional<T> getOptional(@Nullable ResourceKey<T> entryKey) {
        return entryKey == null ? Optional.empty() : getOptional(entryKey.location());
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) { return getHolder(entryKey.location()); }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        ready();
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> entryKey) {
        return getHolder(entryKey).orElseThrow(() -> new IllegalStateException("Missing key in " + key.location() + ": " + entryKey.location()));
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        ready();
        Holder.Reference<T> h = byValue.get(value);
        return h != null ? h : Holder.direct(value);
    }

    @Override
    public Set<ResourceLocation> keySet() {
        ready();
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        ready();
        Map<ResourceKey<T>, T> out = new LinkedHashMap<>();
        byId.values().forEach(h -> out.put(h.key(), h.value()));
        return out.entrySet();
    }

    @Override
    public Stream<T> stream() {
        ready();
        return byId.values().stream().map(Holder.Reference::value);
    }

    @Override
    public int size() {
        ready();
        return byId.size();
    }

    @Override
    public HolderLookup<T> asLookup() { return this::getHolder; }

    @Override
    public Iterator<T> iterator() { return stream().iterator(); }

    @Override
    public String toString() { return "Registry[" + key.location() + "]"; }
}
