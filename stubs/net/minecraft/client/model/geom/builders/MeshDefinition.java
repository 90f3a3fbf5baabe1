// Stand-in for the host's MeshDefinition: only what the mod uses.
package net.minecraft.client.model.geom.builders;

public class MeshDefinition {
}
