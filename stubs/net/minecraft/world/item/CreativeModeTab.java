// Stand-in for the host's CreativeModeTab: only what the mod uses.
package net.minecraft.world.item;

public class CreativeModeTab {

    public static class Builder {
    }

    public interface Output {
    }
}
