// Stand-in for the host's StructureProcessor: only what the mod uses.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public abstract class StructureProcessor {
}
