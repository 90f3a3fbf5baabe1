// Stand-in for the host's CubeListBuilder: the boxes of a part are not kept, as nothing draws them.
package net.minecraft.client.model.geom.builders;

public class CubeListBuilder {

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth, CubeDeformation grow) {
        return this;
    }
}
