// Stand-in for the host's EntityDataSerializer: the kind of value a synched entry holds.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
