// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/** A string-keyed map of tags. Getters give 0 / "" / an empty tag when the key is missing or of another type. */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    /** Host-side: the primitive tags (byte, short, int, long, float, double, string, int array). */
    record Value(byte id, Object value) implements Tag {
        @Override
        public byte getId() { return id; }

        @Override
        public Tag copy() { return value instanceof int[] a ? new Value(id, a.clone()) : this; }

        @Override
        public String getAsString() { return value instanceof int[] a ? java.util.Arrays.toString(a) : String.valueOf(value); }

        @Override
        public String toString() { return getAsString(); }
    }

    @Override
    public byte getId() { return TAG_COMPOUND; }

    @Override
    public CompoundTag copy() {
        CompoundTag out = new CompoundTag();
        tags.forEach((k, v) -> out.tags.put(k, v.copy()));
        return out;
    }

    /**
     * Values print bare in this stub: an int 1 and a long 1 both give 1, where the game adds type
     * suffixes such as 1L.
     */
    @Override
    public String getAsString() {
        StringBuilder sb = new StringBuilder("{");
        tags.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':')
                .append(v.getId() == TAG_STRING ? "\"" + v.getAsString() + "\"" : v.getAsString()));
        return sb.append('}').toString();
    }

    @Override
    public String toString() { return getAsString(); }

    @Override
    public boolean equals(Object o) {
        // Equality goes by that printed form, so a compound with putInt("a", 1) equals one with
        // putLong("a", 1) here, while the game's tags differ by type.
        return this == o || o instanceof CompoundTag c && c.getAsString().equals(getAsString());
    }

    @Override
    public int hashCode() { return getAsString().hashCode(); }

    public Set<String> getAllKeys() { return tags.keySet(); }

    public int size() { return tags.size(); }

    public boolean isEmpty() { return tags.isEmpty(); }

    public boolean contains(String key) { return tags.containsKey(key); }

    public boolean contains(String key, int type) {
        Tag t = tags.get(key);
        byte id = t == null ? TAG_END : t.getId();
        return id == type || type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE;
    }

    @Nullable
    public Tag put(String key, Tag tag) { return tags.put(key, tag); }

    @Nullable
    public Tag get(String key) { return tags.get(key); }

    public void remove(String key) { tags.remove(key); }

    public CompoundTag merge(CompoundTag other) {
        other.tags.forEach((k, v) -> {
            if (v instanceof CompoundTag c && tags.get(k) instanceof CompoundTag mine) mine.merge(c);
            else tags.put(k, v.copy());
        });
        return this;
    }

    private void putValue(String key, byte id, Object value) { tags.put(key, new Value(id, value)); }

    public void putByte(String key, byte v) { putValue(key, TAG_BYTE, v); }

    public void putShort(String key, short v) { putValue(key, TAG_SHORT, v); }

    public void putInt(String key, int v) { putValue(key, TAG_INT, v); }

    public void putLong(String key, long v) { putValue(key, TAG_LONG, v); }

    public void putFloat(String key, float v) { putValue(key, TAG_FLOAT, v); }

    public void putDouble(String key, double v) { putValue(key, TAG_DOUBLE, v); }

    public void putString(String key, String v) { putValue(key, TAG_STRING, v); }

    public void putBoolean(String key, boolean v) { putByte(key, (byte) (v ? 1 : 0)); }

    /**
     * The array is copied here, so later changes to v do not reach the tag; the game's int-array
     * tag keeps the array it is given.
     */
    public void putIntArray(String key, int[] v) { putValue(key, TAG_INT_ARRAY, v.clone()); }

    private Number number(String key) {
        return tags.get(key) instanceof Value v && v.value() instanceof Number n ? n : 0;
    }

    public byte getByte(String key) { return number(key).byteValue(); }

    public int getInt(String key) { return number(key).intValue(); }

    public boolean getBoolean(String key) { return getByte(key) != 0; }

    public String getString(String key) {
        return tags.get(key) instanceof Value v && v.id() == TAG_STRING ? (String) v.value() : "";
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getList(String key, int elementType) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == elementType) ? l : new ListTag();
    }
}
