// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.network.syncher;

/** The id and serializer of one synced entity value. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
