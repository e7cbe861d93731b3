// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.core;

/** A registry whose unknown ids give its default value (AIR, PIG). */
public interface DefaultedRegistry<T> extends Registry<T> {
}
