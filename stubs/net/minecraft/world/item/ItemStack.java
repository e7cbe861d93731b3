// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ItemLike;

/** A count of an item with its data components (only the ones set on the stack are kept). */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);
    private static final String CUSTOM_DATA_ID = "minecraft:custom_data";

    /** Count, then item id and custom data (the only component the stand-in carries over the wire). */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                buf.writeVarInt(stack.isEmpty() ? 0 : stack.getCount());
                if (stack.isEmpty()) return;
                buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(stack.getItem()));
                CustomData data = stack.get(DataComponents.CUSTOM_DATA);
                buf.writeBoolean(data != null);
                if (data != null) writeCompound(buf, data.getUnsafe());
            },
            buf -> {
                int count = buf.readVarInt();
                if (count <= 0) return EMPTY;
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(buf.readResourceLocation()), count);
                if (buf.readBoolean()) stack.set(DataComponents.CUSTOM_DATA, CustomData.of(readCompound(buf)));
                return stack;
            });

    public static final StreamCodec<RegistryFriendlyByteBuf, List<ItemStack>> OPTIONAL_LIST_STREAM_CODEC = StreamCodec.of(
            (buf, list) -> {
                buf.writeVarInt(list.size());
                for (ItemStack stack : list) OPTIONAL_STREAM_CODEC.encode(buf, stack);
            },
            buf -> {
                int size = buf.readVarInt();
                List<ItemStack> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) list.add(OPTIONAL_STREAM_CODEC.decode(buf));
                return list;
            });

    @Nullable
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new IdentityHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { this.count = count; }

    public void limitSize(int max) {
        if (!isEmpty() && count > max) count = max;
    }

    public void grow(int amount) { setCount(count + amount); }

    public void shrink(int amount) { grow(-amount); }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    public ItemStack copy() { return copyWithCount(getCount()); }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack out = new ItemStack(item, count);
        out.components.putAll(components);
        return out;
    }

    /**
     * Only the item's default is read, while the real stack reads a per-stack max-stack-size
     * component.
     */
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }

    public boolean isStackable() { return getMaxStackSize() > 1; }

    public boolean is(Item item) { return getItem() == item; }

    public boolean is(TagKey<Item> tag) { return tag.contains(getItem()); }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }

    public Component getHoverName() { return getItem().getName(this); }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.is(b.getItem()); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.is(b.getItem()) && (a.isEmpty() && b.isEmpty() || Map.copyOf(a.components).equals(Map.copyOf(b.components)));
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    /** Writes {id, count, components: {minecraft:custom_data: ...}} into the given tag. */
    public Tag save(HolderLookup.Provider registries, Tag outputTag) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = (CompoundTag) outputTag;
        tag.putString("id", String.valueOf(BuiltInRegistries.ITEM.getKey(getItem())));
        tag.putInt("count", count);
        CustomData data = get(DataComponents.CUSTOM_DATA);
        if (data != null) {
            CompoundTag parts = new CompoundTag();
            parts.put(CUSTOM_DATA_ID, data.copyTag());
            tag.put("components", parts);
        }
        return tag;
    }

    public Tag save(HolderLookup.Provider registries) { return save(registries, new CompoundTag()); }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag compound)) return Optional.empty();
        ResourceLocation id = ResourceLocation.tryParse(compound.getString("id"));
        Item item = id == null ? Items.AIR : BuiltInRegistries.ITEM.get(id);
        if (item == Items.AIR) return Optional.empty();
        // Any count is accepted here, while the real item stack codec rejects counts outside 1 to
        // 99.
        ItemStack stack = new ItemStack(item, compound.contains("count") ? compound.getInt("count") : 1);
        CompoundTag parts = compound.getCompound("components");
        if (parts.contains(CUSTOM_DATA_ID)) stack.set(DataComponents.CUSTOM_DATA, CustomData.of(parts.getCompound(CUSTOM_DATA_ID)));
        return Optional.of(stack);
    }

    // Compound tags over the wire: primitives by their text, compounds and lists of compounds nested.
    private static void writeCompound(FriendlyByteBuf buf, CompoundTag tag) {
        buf.writeVarInt(tag.size());
        for (String key : tag.getAllKeys()) {
            Tag value = Objects.requireNonNull(tag.get(key));
            buf.writeUtf(key);
            buf.writeByte(value.getId());
            if (value instanceof CompoundTag c) writeCompound(buf, c);
            else if (value instanceof ListTag l) {
                buf.writeVarInt(l.size());
                // Each list element is written as a compound, while the real tag encoding keeps
                // list elements of any tag type.
                for (int i = 0; i < l.size(); i++) writeCompound(buf, l.getCompound(i));
            } else buf.writeUtf(value.getAsString());
        }
    }

    private static CompoundTag readCompound(FriendlyByteBuf buf) {
        CompoundTag tag = new CompoundTag();
        for (int n = buf.readVarInt(); n > 0; n--) {
            String key = buf.readUtf();
            byte type = buf.readByte();
            switch (type) {
                case Tag.TAG_COMPOUND -> tag.put(key, readCompound(buf));
                case Tag.TAG_LIST -> {
                    ListTag list = new ListTag();
                    for (int i = buf.readVarInt(); i > 0; i--) list.add(readCompound(buf));
                    tag.put(key, list);
                }
                default -> {
                    String text = buf.readUtf();
                    switch (type) {
                        case Tag.TAG_BYTE -> tag.putByte(key, Byte.parseByte(text));
                        case Tag.TAG_SHORT -> tag.putShort(key, Short.parseShort(text));
                        case Tag.TAG_INT -> tag.putInt(key, Integer.parseInt(text));
                        case Tag.TAG_LONG -> tag.putLong(key, Long.parseLong(text));
                        case Tag.TAG_FLOAT -> tag.putFloat(key, Float.parseFloat(text));
                        case Tag.TAG_DOUBLE -> tag.putDouble(key, Double.parseDouble(text));
                        case Tag.TAG_INT_ARRAY -> tag.putIntArray(key, text.length() <= 2 ? new int[0]
                                : Arrays.stream(text.substring(1, text.length() - 1).split(", ")).mapToInt(Integer::parseInt).toArray());
                        default -> tag.putString(key, text);
                    }
                }
            }
        }
        return tag;
    }

    @Override
    public String toString() { return getCount() + " " + getItem(); }
}
