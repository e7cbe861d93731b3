// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.core.component;

import net.minecraft.world.item.component.CustomData;

/** The item-stack components the mod uses. */
public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = DataComponentType.<CustomData>builder().build();

    private DataComponents() {}
}
