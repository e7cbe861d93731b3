// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.network.syncher;

/** The kind of a synced entity value (only copying is needed here). */
public interface EntityDataSerializer<T> {
    default T copy(T value) { return value; }
}
