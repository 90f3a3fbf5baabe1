// Stand-in for the host's GlobalLootModifierProvider: only what the mod uses.
package net.minecraftforge.common.data;

import net.minecraft.data.DataProvider;

public abstract class GlobalLootModifierProvider implements DataProvider {
}
