// Stand-in for the host's Structure: only what the mod uses.
package net.minecraft.world.level.levelgen.structure;

public abstract class Structure {

    public static class GenerationContext {
    }

    public static class GenerationStub {
    }

    public static class StructureSettings {
    }
}
