// Stand-in for the host's CubeListBuilder: only what the mod uses.
package net.minecraft.client.model.geom.builders;

public class CubeListBuilder {
}
