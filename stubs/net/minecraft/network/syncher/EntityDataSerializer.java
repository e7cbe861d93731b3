// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.network.syncher;

/** The kind of a synced entity value (nothing is sent, so it carries nothing here). */
public interface EntityDataSerializer<T> {
}
