// Stand-in for the host's ModelBuilder: only what the mod uses.
package net.minecraftforge.client.model.generators;

public abstract class ModelBuilder<T extends ModelBuilder<T>> extends ModelFile {

    public static class ElementBuilder {

        public static class FaceBuilder {
        }

        public static class RotationBuilder {
        }
    }
}
