// Stand-in for the host's DataFixTypes: only what the mod uses.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL, SAVED_DATA_COMMAND_STORAGE;
}
