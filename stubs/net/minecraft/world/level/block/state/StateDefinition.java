// Stand-in for the host's StateDefinition: only what the mod uses.
package net.minecraft.world.level.block.state;

public class StateDefinition<O, S> {

    public static class Builder<O, S> {
    }
}
