// Stand-in for the host's EntityRendererProvider: only what the mod uses.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {

    EntityRenderer<T> create(Context context);

    public class Context {
        private final EntityModelSet modelSet;
        /**
         * Each context makes its own here, while Minecraft's context is handed the game's shared
         * dispatcher and model manager.
         */
        private final BlockRenderDispatcher blockRenderDispatcher = new BlockRenderDispatcher();
        private final ModelManager modelManager = new ModelManager();

        public Context(EntityModelSet modelSet) {
            this.modelSet = modelSet;
        }

        public ModelPart bakeLayer(ModelLayerLocation location) {
            return modelSet.bakeLayer(location);
        }

        public EntityModelSet getModelSet() {
            return modelSet;
        }

        public BlockRenderDispatcher getBlockRenderDispatcher() {
            return blockRenderDispatcher;
        }

        public ModelManager getModelManager() {
            return modelManager;
        }
    }
}
