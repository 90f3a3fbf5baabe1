// Stand-in for the host's ItemModelBuilder: only what the mod uses.
package net.minecraftforge.client.model.generators;

public class ItemModelBuilder extends ModelBuilder<ItemModelBuilder> {
}
