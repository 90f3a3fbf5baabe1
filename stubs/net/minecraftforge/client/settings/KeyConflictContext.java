// Stand-in for the host's KeyConflictContext: only what the mod uses.
package net.minecraftforge.client.settings;

public enum KeyConflictContext {
    /**
     * Unlike Forge's constants, these carry no isActive or conflicts behaviour.
     */
    UNIVERSAL, GUI, IN_GAME;
}
