// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.tags;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A named tag of a registry. The members are kept in a host-side table the server fills from data. */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<TagKey<?>, Set<ResourceLocation>> MEMBERS = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** Host-side: adds element ids to this tag (the server reads data/<ns>/tags/<registry>/*.json). */
    public void bind(Collection<ResourceLocation> ids) {
        MEMBERS.computeIfAbsent(this, k -> ConcurrentHashMap.newKeySet()).addAll(ids);
    }

    /** Host-side: the element ids bound to this tag (empty when the tag is absent). */
    public Set<ResourceLocation> ids() { return java.util.Collections.unmodifiableSet(MEMBERS.getOrDefault(this, Set.of())); }

    /** Host-side: whether the value's id (in its built-in registry) is in this tag; used by ItemStack.is / Holder.is. */
    public boolean contains(T value) {
        Set<ResourceLocation> ids = MEMBERS.get(this);
        return ids != null && ids.contains(BuiltInRegistries.byKey(registry).getKey(value));
    }

    @Override
    public String toString() { return "TagKey[" + registry.location() + " / " + location + "]"; }
}
