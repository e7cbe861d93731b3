// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    /**
     * This carries nothing; the game's INT sends the value as a VarInt.
     */
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() {};

    private EntityDataSerializers() {}
}
