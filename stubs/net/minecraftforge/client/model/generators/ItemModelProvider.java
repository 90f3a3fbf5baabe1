// Stand-in for the host's ItemModelProvider: only what the mod uses.
package net.minecraftforge.client.model.generators;

public abstract class ItemModelProvider extends ModelProvider<ItemModelBuilder> {
}
