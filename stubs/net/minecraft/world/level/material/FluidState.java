// Stand-in for the host's FluidState: only what the mod uses.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public class FluidState {
    public static final FluidState EMPTY = new FluidState(new Fluid("empty"), false);
    public static final FluidState WATER = new FluidState(new Fluid("water"), true);
    public static final FluidState LAVA = new FluidState(new Fluid("lava"), true);

    private final Fluid fluid;
    private final boolean source;

    public FluidState(Fluid fluid, boolean source) {
        this.fluid = fluid;
        this.source = source;
    }

    public Fluid getType() {
        return fluid;
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }

    public boolean isSource() {
        return source;
    }

    public boolean is(TagKey<Fluid> tag) {
        // Matches a tag whose path equals the fluid's name, unlike the game, which checks the
        // fluid's tag membership.
        return !isEmpty() && tag.location().getPath().equals(fluid.toString());
    }
}
