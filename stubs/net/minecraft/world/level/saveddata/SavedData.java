// Stand-in for the host's SavedData: only what the mod uses.
package net.minecraft.world.level.saveddata;

public abstract class SavedData {

    public static class Factory<T extends SavedData> {
    }
}
