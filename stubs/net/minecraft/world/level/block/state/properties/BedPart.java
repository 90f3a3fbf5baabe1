// Stand-in for the host's BedPart: only what the mod uses.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

public enum BedPart implements StringRepresentable {
    HEAD, FOOT;

    public String getSerializedName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
