// Stand-in for the host's ConfiguredModel: only what the mod uses.
package net.minecraftforge.client.model.generators;

public class ConfiguredModel {

    public static class Builder<T> {
    }
}
