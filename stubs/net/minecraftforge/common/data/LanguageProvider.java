// Stand-in for the host's LanguageProvider: only what the mod uses.
package net.minecraftforge.common.data;

import net.minecraft.data.DataProvider;

public abstract class LanguageProvider implements DataProvider {
}
