// Stand-in for Forge's VariantBlockStateBuilder: a blockstate file of "variants".
package net.minecraftforge.client.model.generators;

import com.google.gson.JsonObject;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class VariantBlockStateBuilder {
    private final Block owner;
    private final Map<String, ConfiguredModel> models = new LinkedHashMap<>();

    VariantBlockStateBuilder(Block owner) {
        this.owner = owner;
    }

    public Block getOwner() {
        return owner;
    }

    public PartialBlockstate partialState() {
        return new PartialBlockstate(new LinkedHashMap<>());
    }

    JsonObject toJson() {
        JsonObject variants = new JsonObject();
        models.forEach((key, model) -> variants.add(key, model.toJson()));
        JsonObject json = new JsonObject();
        json.add("variants", variants);
        return json;
    }

    public class PartialBlockstate {
        private final Map<String, String> values;

        PartialBlockstate(Map<String, String> values) {
            this.values = values;
        }

        public <T extends Comparable<T>> PartialBlockstate with(Property<T> property, T value) {
            Map<String, String> copy = new LinkedHashMap<>(values);
            // Unlike Forge, the property is not checked against the owner block's state
            // definition, so any property is accepted.
            copy.put(property.getName(), property.getName(value));
            return new PartialBlockstate(copy);
        }

        public PartialBlockstate setModels(ConfiguredModel model) {
            String key = values.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining(","));
            if (models.put(key, model) != null) {
                throw new IllegalArgumentException("Multiple models for state " + key + " of " + owner);
            }
            return this;
        }

        public ConfiguredModel.Builder<PartialBlockstate> modelForState() {
            return new ConfiguredModel.Builder<>(this::setModels);
        }

        public PartialBlockstate partialState() {
            return VariantBlockStateBuilder.this.partialState();
        }
    }
}
