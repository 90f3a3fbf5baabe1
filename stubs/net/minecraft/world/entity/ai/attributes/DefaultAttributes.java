// Stand-in for the host's DefaultAttributes: the attribute set each living entity type starts with.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    /** Filled by Forge's EntityAttributeCreationEvent. */
    public static void put(EntityType<?> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    public static AttributeSupplier getSupplier(EntityType<?> type) {
        AttributeSupplier s = SUPPLIERS.get(type);
        if (s == null) {
            // Unregistered types get living or player defaults, cached; the real class has no such
            // fallback.
            s = (type == EntityType.PLAYER ? Player.createAttributes() : LivingEntity.createLivingAttributes()).build();
            SUPPLIERS.put(type, s);
        }
        return s;
    }
}
