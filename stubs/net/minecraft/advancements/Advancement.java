// Stand-in for the host's Advancement: only what the mod uses.
package net.minecraft.advancements;

public class Advancement {

    public static class Builder {
    }
}
