// Stand-in for the host's VariantBlockStateBuilder: only what the mod uses.
package net.minecraftforge.client.model.generators;

public class VariantBlockStateBuilder {

    public static class PartialBlockstate {
    }
}
