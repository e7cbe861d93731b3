// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.entity.ai.attributes;

/** A named number a living entity has (health, speed...), with its default. */
public class Attribute {
    private final String descriptionId;
    private final double defaultValue;

    protected Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() { return defaultValue; }

    @Override
    public String toString() { return descriptionId; }
}
