// Stand-in for the host's ModelProvider: only what the mod uses.
package net.minecraftforge.client.model.generators;

import net.minecraft.data.DataProvider;

public abstract class ModelProvider<T extends ModelBuilder<T>> implements DataProvider {
}
