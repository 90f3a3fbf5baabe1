// Stand-in for the host's ListTag: only what the mod uses.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public byte getId() {
        return TAG_LIST;
    }

    public byte getElementType() {
        return list.isEmpty() ? TAG_END : list.get(0).getId();
    }

    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.list.add(t.copy());
        return copy;
    }

    public String getAsString() {
        return list.toString();
    }

    public Tag get(int i) {
        return list.get(i);
    }

    public Tag set(int i, Tag tag) {
        return list.set(i, tag);
    }

    /**
     * Accepts an element of any type, unlike the real ListTag, which throws when the element
     * differs from the list's type.
     */
    public void add(int i, Tag tag) {
        list.add(i, tag);
    }

    public Tag remove(int i) {
        return list.remove(i);
    }

    public int size() {
        return list.size();
    }

    public String getString(int i) {
        return i >= 0 && i < list.size() ? list.get(i).getAsString() : "";
    }

    public double getDouble(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof NumericTag n ? n.getAsNumber().doubleValue() : 0.0;
    }

    public CompoundTag getCompound(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }
}
