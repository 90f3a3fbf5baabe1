// Stand-in for the host's BlockModelProvider: only what the mod uses.
package net.minecraftforge.client.model.generators;

public abstract class BlockModelProvider extends ModelProvider<BlockModelBuilder> {
}
