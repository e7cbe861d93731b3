// Stand-in for the host (NeoForge): not the real class.
package net.neoforged.neoforge.event.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.neoforged.bus.api.Event;

public class EntityAttributeCreationEvent extends Event {
    /** Host-side: the attribute defaults of modded entity types, read by LivingEntity. */
    public static final Map<EntityType<?>, AttributeSupplier> ATTRIBUTES = new HashMap<>();

    public void put(EntityType<? extends LivingEntity> entity, AttributeSupplier map) {
        if (ATTRIBUTES.containsKey(entity)) throw new IllegalStateException("Duplicate DefaultAttributes entry: " + entity);
        ATTRIBUTES.put(entity, map);
    }
}
