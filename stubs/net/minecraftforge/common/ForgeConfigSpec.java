// Stand-in for the host's ForgeConfigSpec: only what the mod uses.
package net.minecraftforge.common;

public class ForgeConfigSpec {

    public static class ConfigValue<T> {
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
    }

    public static class DoubleValue extends ConfigValue<Double> {
    }

    public static class IntValue extends ConfigValue<Integer> {
    }

    public static class Builder {
    }
}
