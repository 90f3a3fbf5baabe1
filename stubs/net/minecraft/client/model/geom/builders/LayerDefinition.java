// Stand-in for the host's LayerDefinition: only what the mod uses.
package net.minecraft.client.model.geom.builders;

public class LayerDefinition {
}
