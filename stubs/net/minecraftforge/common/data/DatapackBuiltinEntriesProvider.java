// Stand-in for the host's DatapackBuiltinEntriesProvider: only what the mod uses.
package net.minecraftforge.common.data;

import net.minecraft.data.DataProvider;

public class DatapackBuiltinEntriesProvider implements DataProvider {
}
