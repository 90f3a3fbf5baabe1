// Stand-in for Forge's ModelBuilder: a model JSON (parent, render type, textures, elements).
package net.minecraftforge.client.model.generators;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.data.ExistingFileHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;

public abstract class ModelBuilder<T extends ModelBuilder<T>> extends ModelFile {
    protected ModelFile parent;
    protected ResourceLocation renderType;
    protected final Map<String, String> textures = new LinkedHashMap<>();
    protected final List<ElementBuilder> elements = new ArrayList<>();

    /**
     * The helper is dropped here, whereas Forge's ModelBuilder keeps it so that it can check that
     * textures exist.
     */
    protected ModelBuilder(ResourceLocation location, ExistingFileHelper existingFileHelper) {
        super(location);
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T parent(ModelFile parent) {
        this.parent = parent;
        return self();
    }

    public T texture(String key, String texture) {
        // Forge rejects a texture location that the helper cannot find, but this stub stores any
        // location without checking that it exists.
        textures.put(key, texture.startsWith("#") ? texture : ResourceLocation.parse(texture).toString());
        return self();
    }

    public T texture(String key, ResourceLocation texture) {
        textures.put(key, texture.toString());
        return self();
    }

    public T renderType(String renderType) {
        this.renderType = ResourceLocation.parse(renderType);
        return self();
    }

    public ElementBuilder element() {
        ElementBuilder element = new ElementBuilder();
        elements.add(element);
        return element;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        if (parent != null) {
            json.addProperty("parent", parent.getLocation().toString());
        }
        if (renderType != null) {
            json.addProperty("render_type", renderType.toString());
        }
        if (!textures.isEmpty()) {
            JsonObject texturesJson = new JsonObject();
            textures.forEach(texturesJson::addProperty);
            json.add("textures", texturesJson);
        }
        if (!elements.isEmpty()) {
            JsonArray array = new JsonArray();
            elements.forEach(e -> array.add(e.toJson()));
            json.add("elements", array);
        }
        return json;
    }

    private static JsonArray vec(float x, float y, float z) {
        JsonArray array = new JsonArray();
        for (float f : new float[]{x, y, z}) {
            array.add(f == (int) f ? (Number) (int) f : (Number) f);
        }
        return array;
    }

    public class ElementBuilder {
        private float[] from = {0, 0, 0};
        private float[] to = {16, 16, 16};
        private RotationBuilder rotation;
        private final Map<Direction, FaceBuilder> faces = new LinkedHashMap<>();

        public ElementBuilder from(float x, float y, float z) {
            from = new float[]{x, y, z};
            return this;
        }

        public ElementBuilder to(float x, float y, float z) {
            to = new float[]{x, y, z};
            return this;
        }

        public RotationBuilder rotation() {
            rotation = new RotationBuilder();
            return rotation;
        }

        public FaceBuilder face(Direction direction) {
            return faces.computeIfAbsent(direction, d -> new FaceBuilder());
        }

        public ElementBuilder allFaces(BiConsumer<Direction, FaceBuilder> action) {
            for (Direction direction : Direction.values()) {
                action.accept(direction, face(direction));
            }
            return this;
        }

        public T end() {
            return self();
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.add("from", vec(from[0], from[1], from[2]));
            json.add("to", vec(to[0], to[1], to[2]));
            if (rotation != null) {
                JsonObject r = new JsonObject();
                r.add("origin", vec(rotation.origin[0], rotation.origin[1], rotation.origin[2]));
                r.addProperty("axis", rotation.axis.name().toLowerCase(Locale.ROOT));
                r.addProperty("angle", rotation.angle);
                json.add("rotation", r);
            }
            JsonObject facesJson = new JsonObject();
            faces.forEach((direction, face) -> {
                JsonObject f = new JsonObject();
                f.addProperty("texture", face.texture);
                facesJson.add(direction.name().toLowerCase(Locale.ROOT), f);
            });
            json.add("faces", facesJson);
            return json;
        }

        public class FaceBuilder {
            private String texture = "#missing";

            public FaceBuilder texture(String texture) {
                this.texture = texture;
                return this;
            }

            public ElementBuilder end() {
                return ElementBuilder.this;
            }
        }

        public class RotationBuilder {
            private float[] origin = {8, 8, 8};
            private Direction.Axis axis = Direction.Axis.Y;
            private float angle;

            public RotationBuilder origin(float x, float y, float z) {
                origin = new float[]{x, y, z};
                return this;
            }

            public RotationBuilder axis(Direction.Axis axis) {
                this.axis = axis;
                return this;
            }

            public RotationBuilder angle(float angle) {
                if (angle != 0 && Math.abs(angle) != 22.5F && Math.abs(angle) != 45F) {
                    throw new IllegalArgumentException("Invalid angle " + angle + ", only 0, +/-22.5, +/-45 are allowed");
                }
                this.angle = angle;
                return this;
            }

            public ElementBuilder end() {
                return ElementBuilder.this;
            }
        }
    }
}
