// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.flag;

/** The enabled experimental features (none here). */
public final class FeatureFlagSet {
}
