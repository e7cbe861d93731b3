// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

/** An entity's value of one attribute (base value only: no modifiers). */
public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public Holder<Attribute> getAttribute() { return attribute; }

    public double getBaseValue() { return baseValue; }

    public void setBaseValue(double baseValue) { this.baseValue = baseValue; }

    /**
     * The game also clamps ranged attributes to their limits here.
     */
    public double getValue() { return baseValue; }
}
