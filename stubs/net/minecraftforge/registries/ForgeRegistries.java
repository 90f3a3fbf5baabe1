// Stand-in for the host's ForgeRegistries: only what the mod uses.
package net.minecraftforge.registries;

public class ForgeRegistries {

    public static class Keys {
    }
}
