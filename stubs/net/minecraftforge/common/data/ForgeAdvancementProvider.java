// Stand-in for the host's ForgeAdvancementProvider: only what the mod uses.
package net.minecraftforge.common.data;

import net.minecraft.data.DataProvider;

public class ForgeAdvancementProvider implements DataProvider {

    public interface AdvancementGenerator {
    }
}
