// Stand-in for the host's ModelData: only what the mod uses.
package net.minecraftforge.client.model.data;

public class ModelData {
}
