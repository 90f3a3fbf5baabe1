// Stand-in for the host's FMLJavaModLoadingContext: only what the mod uses.
package net.minecraftforge.fml.javafmlmod;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;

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

    /**
     * Loads the spec from config/&lt;fileName&gt; in the game directory, run/ as in a Forge dev run,
     * writing the file with its defaults first when it is absent.
     */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        try {
            // The type is ignored, so a SERVER config loads from here too, while Forge keeps those
            // per world.
            spec.load(Path.of("run", "config", fileName));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
