// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags of one type. */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override
    public byte getId() { return TAG_LIST; }

    public int getElementType() { return list.isEmpty() ? TAG_END : list.get(0).getId(); }

    @Override
    public ListTag copy() {
        ListTag out = new ListTag();
        list.forEach(t -> out.list.add(t.copy()));
        return out;
    }

    @Override
    public String getAsString() {
        StringBuilder sb = new StringBuilder("[");
        for (Tag t : list) sb.append(sb.length() > 1 ? "," : "").append(t.getAsString());
        return sb.append(']').toString();
    }

    @Override
    public Tag get(int index) { return list.get(index); }

    @Override
    public Tag set(int index, Tag tag) { return list.set(index, tag); }

    /**
     * Tags of any type are accepted here; the game's ListTag throws when a tag's type differs from
     * the list's.
     */
    @Override
    public void add(int index, Tag tag) { list.add(index, tag); }

    @Override
    public Tag remove(int index) { return list.remove(index); }

    @Override
    public int size() { return list.size(); }

    public CompoundTag getCompound(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }
}
