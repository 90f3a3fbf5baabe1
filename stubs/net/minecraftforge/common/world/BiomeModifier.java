// Stand-in for the host's BiomeModifier: only what the mod uses.
package net.minecraftforge.common.world;

/**
 * Has no methods here, unlike Forge's interface, which declares modify and codec.
 */
public interface BiomeModifier {
}
