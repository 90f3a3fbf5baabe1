// Stand-in for the host's HolderSet: only what the stand-in needs.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {

    boolean contains(Holder<T> holder);

    List<Holder<T>> contents();

    default int size() {
        return contents().size();
    }

    default Iterator<Holder<T>> iterator() {
        return contents().iterator();
    }

    class Named<T> implements HolderSet<T> {
        private final MappedRegistry<T> owner;
        private final TagKey<T> key;

        Named(MappedRegistry<T> owner, TagKey<T> key) {
            this.owner = owner;
            this.key = key;
        }

        public TagKey<T> key() {
            return key;
        }

        public boolean contains(Holder<T> holder) {
            return holder.is(key);
        }

        public List<Holder<T>> contents() {
            // Rebuilt on each call by filtering the registry; Minecraft keeps the list bound at
            // load.
            return owner.holders().filter(h -> h.is(key)).<Holder<T>>map(h -> h).toList();
        }
    }
}
