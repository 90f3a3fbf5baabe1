// Stand-in for the host's EntityAttributeCreationEvent: only what the mod uses.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.eventbus.api.Event;

public class EntityAttributeCreationEvent extends Event {

    /** Living entities of this type take their attributes from DefaultAttributes from now on. */
    public void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        // No duplicate check here, whereas Forge's event throws for a type that already has
        // attributes.
        DefaultAttributes.put(type, supplier);
    }
}
