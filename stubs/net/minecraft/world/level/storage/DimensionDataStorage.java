// Stand-in for the host's DimensionDataStorage: only what the mod uses.
package net.minecraft.world.level.storage;

public class DimensionDataStorage {
}
