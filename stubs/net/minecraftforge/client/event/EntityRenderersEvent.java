// Stand-in for the host's EntityRenderersEvent: the host posts these with the models and renderers it keeps.
package net.minecraftforge.client.event;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.ArmorStandRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

public class EntityRenderersEvent extends Event {

    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        private final EntityModelSet models;

        public RegisterLayerDefinitions(EntityModelSet models) {
            this.models = models;
        }

        public void registerLayerDefinition(ModelLayerLocation location, Supplier<LayerDefinition> definition) {
            // Builds the definition at once and stores it straight in the model set, where Forge
            // keeps the supplier and calls it when the layers are baked.
            models.roots.put(location, definition.get());
        }
    }

    public static class RegisterRenderers extends EntityRenderersEvent {
        private final EntityRendererProvider.Context context;
        public final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();

        public RegisterRenderers(EntityRendererProvider.Context context) {
            this.context = context;
        }

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            renderers.put(type, provider.create(context));
        }
    }

    public static class AddLayers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRenderer<?>> renderers;
        private final Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skins = new EnumMap<>(PlayerSkin.Model.class);
        private final EntityRendererProvider.Context context;

        public AddLayers(Map<EntityType<?>, EntityRenderer<?>> renderers, EntityRendererProvider.Context context) {
            this.renderers = renderers;
            this.context = context;
            renderers.computeIfAbsent(EntityType.ARMOR_STAND, type -> new ArmorStandRenderer(context));
            skins.put(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false));
            skins.put(PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
        }

        public Set<PlayerSkin.Model> getSkins() {
            return skins.keySet();
        }

        public EntityRenderer<? extends Player> getPlayerSkin(PlayerSkin.Model model) {
            return skins.get(model);
        }

        @SuppressWarnings("unchecked")
        public <R extends EntityRenderer<?>> R getEntityRenderer(EntityType<?> type) {
            return (R) renderers.get(type);
        }

        public EntityModelSet getEntityModels() {
            return context.getModelSet();
        }
    }
}
