// Stand-in for the host's BlockModelBuilder: only what the mod uses.
package net.minecraftforge.client.model.generators;

public class BlockModelBuilder extends ModelBuilder<BlockModelBuilder> {
}
