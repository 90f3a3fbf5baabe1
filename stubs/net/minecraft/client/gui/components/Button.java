// Stand-in for the host's Button: only what the mod uses.
package net.minecraft.client.gui.components;

public class Button extends AbstractWidget {

    public static class Builder {
    }
}
