// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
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

    /**
     * Entries are accepted at any time here; the game's registries refuse new entries once frozen,
     * and this stub never freezes.
     */
    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (byId.containsKey(entryKey.location())) throw new IllegalStateException("Duplicate registration " + entryKey);
        Holder.Reference<T> holder = new Holder.Reference<>(entryKey, value);
        byId.put(entryKey.location(), holder);
        byValue.put(value, holder);
        return holder;
    }

    /** Host-side: every lookup first lets the vanilla classes register their entries (registering does not). */
    private Map<ResourceLocation, Holder.Reference<T>> entries() {
        BuiltInRegistries.bootstrap();
        return byId;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    @Nullable
    public T get(@Nullable ResourceLocation id) { return getOptional(id).orElse(null); }

    @Override
    @Nullable
    public ResourceLocation getKey(T value) {
        entries();
        Holder.Reference<T> h = byValue.get(value);
        return h == null ? null : h.key().location();
    }

    @Override
    public boolean containsKey(ResourceLocation id) { return entries().containsKey(id); }

    @Override
    public Optional<T> getOptional(@Nullable ResourceLocation id) {
        return Optional.ofNullable(id == null ? null : entries().get(id)).map(Holder.Reference::value);
    }

    @Override
    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> entryKey) {
        Holder.Reference<T> h = entries().get(entryKey.location());
        if (h == null) throw new IllegalStateException("Missing key in " + key.location() + ": " + entryKey.location());
        return h;
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        entries();
        Holder.Reference<T> h = byValue.get(value);
        return h != null ? h : Holder.direct(value);
    }

    @Override
    public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(entries().keySet()); }

    @Override
    public Stream<T> stream() { return entries().values().stream().map(Holder.Reference::value); }

    @Override
    public String toString() { return "Registry[" + key.location() + "]"; }
}
