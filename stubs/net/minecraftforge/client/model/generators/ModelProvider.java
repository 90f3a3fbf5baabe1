// Stand-in for Forge's ModelProvider: writes assets/<ns>/models/<folder>/*.json.
package net.minecraftforge.client.model.generators;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.data.ExistingFileHelper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;

public abstract class ModelProvider<T extends ModelBuilder<T>> implements DataProvider {
    protected final String modid;
    protected final String folder;
    protected final ExistingFileHelper existingFileHelper;
    protected final Map<ResourceLocation, T> generatedModels = new LinkedHashMap<>();
    private final PackOutput.PathProvider pathProvider;
    private final BiFunction<ResourceLocation, ExistingFileHelper, T> factory;

    protected ModelProvider(PackOutput output, String modid, String folder,
                            BiFunction<ResourceLocation, ExistingFileHelper, T> factory, ExistingFileHelper existingFileHelper) {
        this.pathProvider = output.createPathProvider(PackOutput.Target.RESOURCE_PACK, "models");
        this.modid = modid;
        this.folder = folder;
        this.factory = factory;
        this.existingFileHelper = existingFileHelper;
    }

    protected abstract void registerModels();

    public T getBuilder(String path) {
        ResourceLocation loc = path.contains(":") ? ResourceLocation.parse(path) : modLoc(path);
        ResourceLocation outputLoc = loc.getPath().contains("/") ? loc : loc.withPath(folder + "/" + loc.getPath());
        // Forge also records the generated model with the existing-file helper here; this stub
        // does not.
        return generatedModels.computeIfAbsent(outputLoc, l -> factory.apply(l, existingFileHelper));
    }

    public ResourceLocation modLoc(String name) {
        return ResourceLocation.fromNamespaceAndPath(modid, name);
    }

    public ResourceLocation mcLoc(String name) {
        return ResourceLocation.withDefaultNamespace(name);
    }

    public T withExistingParent(String name, ResourceLocation parent) {
        return getBuilder(name).parent(getExistingFile(parent));
    }

    public ModelFile.ExistingModelFile getExistingFile(ResourceLocation path) {
        // Forge asserts that the parent model exists before returning it; here any location is
        // accepted.
        return new ModelFile.ExistingModelFile(path, existingFileHelper);
    }

    public T cubeAll(String name, ResourceLocation texture) {
        return withExistingParent(name, mcLoc("block/cube_all")).texture("all", texture);
    }

    public T carpet(String name, ResourceLocation wool) {
        return withExistingParent(name, mcLoc("block/carpet")).texture("wool", wool);
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        generatedModels.clear();
        registerModels();
        generateAll(cache);
        // Forge returns a future that completes only when all saves do; this stub drops the
        // futures that saveStable returns and reports completion at once.
        return CompletableFuture.completedFuture(null);
    }

    void generateAll(CachedOutput cache) {
        generatedModels.forEach((loc, model) -> DataProvider.saveStable(cache, model.toJson(), pathProvider.json(loc)));
    }
}
