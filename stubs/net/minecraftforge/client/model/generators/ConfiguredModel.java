// Stand-in for Forge's ConfiguredModel: a model chosen for a block state.
package net.minecraftforge.client.model.generators;

import com.google.gson.JsonObject;

import java.util.function.Function;

public class ConfiguredModel {
    public final ModelFile model;

    public ConfiguredModel(ModelFile model) {
        this.model = model;
    }

    JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("model", model.getLocation().toString());
        return json;
    }

    public static class Builder<T> {
        private final Function<ConfiguredModel, T> callback;
        private ModelFile model;

        Builder(Function<ConfiguredModel, T> callback) {
            this.callback = callback;
        }

        public Builder<T> modelFile(ModelFile model) {
            this.model = model;
            return this;
        }

        public T addModel() {
            return callback.apply(new ConfiguredModel(model));
        }
    }
}
