// Stand-in for the host's BlockBehaviour: only what the mod uses.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {

    public static class Properties {
    }
}
