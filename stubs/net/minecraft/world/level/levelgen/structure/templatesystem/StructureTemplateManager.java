// Stand-in for the host's StructureTemplateManager: only what the mod uses.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {

    public Optional<StructureTemplate> get(ResourceLocation id) {
        // Always empty in this stub; the game's loads the named template.
        return Optional.empty();
    }
}
