// Stand-in for the host's FMLJavaModLoadingContext: only what the mod uses.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;

/** The host creates one per mod and passes it to the mod's constructor. */
public class FMLJavaModLoadingContext {
    private final IEventBus modEventBus = new EventBus();

    public IEventBus getModEventBus() {
        return modEventBus;
    }

    /** No config file is read or written: the spec's values keep their defaults. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
    }
}
