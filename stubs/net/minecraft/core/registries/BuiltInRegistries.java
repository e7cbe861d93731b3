// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** The game's static registries. Vanilla entries come from the classes Blocks, Items, EntityType, BlockEntityType. */
public final class BuiltInRegistries {
    private static final Map<ResourceKey<?>, Registry<?>> BY_KEY = new ConcurrentHashMap<>();
    public static final DefaultedRegistry<Block> BLOCK = add(new DefaultedMappedRegistry<>("minecraft:air", Registries.BLOCK));
    public static final DefaultedRegistry<Item> ITEM = add(new DefaultedMappedRegistry<>("minecraft:air", Registries.ITEM));
    public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE = add(new DefaultedMappedRegistry<>("minecraft:pig", Registries.ENTITY_TYPE));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE));
    public static final Registry<MenuType<?>> MENU = add(new MappedRegistry<>(Registries.MENU));
    private static final String[] VANILLA = {
            "net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.item.Items",
            "net.minecraft.world.entity.EntityType",
            "net.minecraft.world.level.block.entity.BlockEntityType",
            "net.minecraft.world.inventory.MenuType"};
    private static volatile boolean bootstrapped;

    private BuiltInRegistries() {}

    private static <R extends Registry<?>> R add(R registry) {
        BY_KEY.put(registry.key(), registry);
        return registry;
    }

    /**
     * Host-side: the registry for a key (BLOCK, ITEM, ENTITY_TYPE, BLOCK_ENTITY_TYPE, MENU, or any other key,
     * e.g. NeoForge's attachment types: an empty registry is made for it on first use). Used by RegisterEvent.
     */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) BY_KEY.computeIfAbsent(key, k -> new MappedRegistry<>(key));
    }

    /**
     * Host-side: loads the classes holding the vanilla entries (their static initialisers register them).
     * Called before every lookup, so a lookup never misses a vanilla id; registering itself does not call it.
     */
    public static void bootstrap() {
        if (bootstrapped) return;
        bootstrapped = true;
        for (String name : VANILLA) {
            try {
                Class.forName(name, true, BuiltInRegistries.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
