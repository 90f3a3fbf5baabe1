// Stand-in for the host's ModConfig: only what the mod uses.
package net.minecraftforge.fml.config;

public class ModConfig {

    public enum Type {
        COMMON, CLIENT, SERVER;
    }
}
