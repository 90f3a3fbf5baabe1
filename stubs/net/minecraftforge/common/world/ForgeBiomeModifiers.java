// Stand-in for the host's ForgeBiomeModifiers: only what the mod uses.
package net.minecraftforge.common.world;

public class ForgeBiomeModifiers {

    public static class AddSpawnsBiomeModifier implements BiomeModifier {
    }
}
