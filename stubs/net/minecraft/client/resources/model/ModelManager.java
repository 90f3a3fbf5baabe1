// Stand-in for the host's ModelManager: handed to armor layers; it holds nothing.
package net.minecraft.client.resources.model;

public class ModelManager {
}
