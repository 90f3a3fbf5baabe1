// Stand-in for the host's StructureTemplate: only what the mod uses.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructureTemplate {
}
