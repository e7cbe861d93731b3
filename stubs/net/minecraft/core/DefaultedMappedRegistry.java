// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.core;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A mapped registry whose unknown ids and values fall back to the default entry. */
public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = ResourceLocation.parse(defaultKey);
    }

    @Override
    public ResourceLocation getDefaultKey() { return defaultKey; }

    @Override
    public T get(@Nullable ResourceLocation id) {
        Optional<T> found = getOptional(id);
        return found.isPresent() ? found.get() : getOptional(defaultKey).orElse(null);
    }

    @Override
    public ResourceLocation getKey(T value) {
        ResourceLocation id = super.getKey(value);
        return id != null ? id : defaultKey;
    }
}
