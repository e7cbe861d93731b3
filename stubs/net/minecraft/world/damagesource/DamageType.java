// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.damagesource;

/** A damage type as read from data/<ns>/damage_type/<id>.json (msg id and exhaustion; the rest is not used). */
public record DamageType(String msgId, float exhaustion) {
}
