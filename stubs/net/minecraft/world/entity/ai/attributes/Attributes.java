// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class Attributes {
    public static final Holder<Attribute> ARMOR = attribute("armor", 0.0);
    public static final Holder<Attribute> ATTACK_DAMAGE = attribute("attack_damage", 2.0);
    public static final Holder<Attribute> FOLLOW_RANGE = attribute("follow_range", 32.0);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = attribute("knockback_resistance", 0.0);
    public static final Holder<Attribute> MAX_HEALTH = attribute("max_health", 20.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = attribute("movement_speed", 0.7);

    private static Holder<Attribute> attribute(String name, double defaultValue) {
        // There are no bounds here, while real attributes clamp their values to a fixed range.
        return Holder.direct(new Attribute("attribute.name.generic." + name, defaultValue) {});
    }
}
