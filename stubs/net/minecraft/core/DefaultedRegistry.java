// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.core;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** A registry whose unknown ids give its default value (AIR, PIG). */
public interface DefaultedRegistry<T> extends Registry<T> {
    @Override
    ResourceLocation getKey(T value);

    @Override
    T get(@Nullable ResourceLocation id);

    ResourceLocation getDefaultKey();
}
