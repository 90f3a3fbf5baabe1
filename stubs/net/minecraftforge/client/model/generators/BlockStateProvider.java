// Stand-in for the host's BlockStateProvider: only what the mod uses.
package net.minecraftforge.client.model.generators;

import net.minecraft.data.DataProvider;

public abstract class BlockStateProvider implements DataProvider {
}
