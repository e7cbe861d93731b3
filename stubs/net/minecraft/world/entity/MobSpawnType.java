// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL,
    SPAWNER,
    STRUCTURE,
    MOB_SUMMONED,
    EVENT,
    SPAWN_EGG,
    COMMAND,
    TRIGGERED
}
