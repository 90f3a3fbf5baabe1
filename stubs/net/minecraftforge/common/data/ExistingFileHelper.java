// Stand-in for the host's ExistingFileHelper: only what the mod uses.
package net.minecraftforge.common.data;

/**
 * Empty here, unlike Forge's class, which checks whether resources exist.
 */
public class ExistingFileHelper {
}
