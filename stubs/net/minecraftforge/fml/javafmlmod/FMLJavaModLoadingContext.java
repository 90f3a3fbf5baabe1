// Stand-in for the host's FMLJavaModLoadingContext: only what the mod uses.
package net.minecraftforge.fml.javafmlmod;

public class FMLJavaModLoadingContext {
}
