// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** The registries of a server: the built-in ones plus those loaded from data (damage types). */
public interface RegistryAccess extends HolderLookup.Provider {
    <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key);

    /**
     * Host-side: a registry access the server fills from data. {@link #getOrCreate} gives the data-driven
     * registry for a key (e.g. Registries.DAMAGE_TYPE); other keys fall back to the built-in registries.
     */
    class Mutable implements RegistryAccess {
        private final Map<ResourceKey<?>, MappedRegistry<?>> registries = new HashMap<>();

        @SuppressWarnings("unchecked")
        public <E> MappedRegistry<E> getOrCreate(ResourceKey<? extends Registry<E>> key) {
            return (MappedRegistry<E>) registries.computeIfAbsent(key, k -> new MappedRegistry<>(key));
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
            Registry<?> own = registries.get(key);
            return (Registry<E>) (own != null ? own : BuiltInRegistries.byKey((ResourceKey) key));
        }
    }
}
