// Stand-in for the host's StructurePlaceSettings: only what the mod uses.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructurePlaceSettings {
}
