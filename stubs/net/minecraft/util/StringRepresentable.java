// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.util;

/** A value with a stable lower-case name (block-state property values). */
public interface StringRepresentable {
    String getSerializedName();
}
