// Stand-in for the host's ModelPart: only what the mod uses.
package net.minecraft.client.model.geom;

public class ModelPart {
}
