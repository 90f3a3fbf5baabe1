// Stand-in for the host's SlabType: only what the mod uses.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

public enum SlabType implements StringRepresentable {
    TOP, BOTTOM, DOUBLE;

    public String getSerializedName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
