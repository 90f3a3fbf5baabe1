// Stand-in for the host's Holder: only what the mod uses.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {

    T value();

    boolean is(TagKey<T> tag);

    boolean is(ResourceKey<T> key);

    boolean is(ResourceLocation id);

    Optional<ResourceKey<T>> unwrapKey();

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
        public boolean is(TagKey<T> tag) {
            return false;
        }

        public boolean is(ResourceKey<T> key) {
            return false;
        }

        public boolean is(ResourceLocation id) {
            return false;
        }

        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.empty();
        }
    }

    class Reference<T> implements Holder<T> {
        private final MappedRegistry<T> owner;
        private final ResourceKey<T> key;
        T value;

        Reference(MappedRegistry<T> owner, ResourceKey<T> key, T value) {
            this.owner = owner;
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            return key;
        }

        public T value() {
            if (value == null) throw new IllegalStateException("Unbound holder: " + key);
            return value;
        }

        public boolean isBound() {
            return value != null;
        }

        public boolean is(TagKey<T> tag) {
            // The owning registry works out membership from tag files on first use; in Minecraft a
            // reference carries the tags bound to it when the data loaded.
            return owner.isInTag(tag, key.location());
        }

        public boolean is(ResourceKey<T> other) {
            return key.equals(other);
        }

        public boolean is(ResourceLocation id) {
            return key.location().equals(id);
        }

        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
