// Stand-in for the host's Half: only what the mod uses.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

public enum Half implements StringRepresentable {
    TOP, BOTTOM;

    public String getSerializedName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
