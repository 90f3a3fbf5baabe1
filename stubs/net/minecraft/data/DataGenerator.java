// Stand-in for the host's DataGenerator: holds the providers of a data run and runs them.
package net.minecraft.data;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class DataGenerator {
    private final PackOutput output;
    private final List<DataProvider> providers = new ArrayList<>();

    public DataGenerator(Path outputFolder) {
        this.output = new PackOutput(outputFolder);
    }

    public PackOutput getPackOutput() {
        return output;
    }

    public <T extends DataProvider> T addProvider(boolean run, T provider) {
        if (run) {
            providers.add(provider);
        }
        return provider;
    }

    public void run() {
        for (DataProvider provider : providers) {
            // Every file is written on every run, without Minecraft's cache that skips unchanged
            // output.
            provider.run(CachedOutput.NO_CACHE).join();
            System.out.println("[data] " + provider.getName());
        }
    }
}
