// Stand-in for the host's AttributeMap: only what the mod uses.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        supplier.baseValues().forEach((a, v) -> instances.put(a, new AttributeInstance(a, v)));
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return instances.containsKey(attribute);
    }

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return instances.get(attribute);
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance inst = instances.get(attribute);
        // A missing attribute gives its default here; the real map throws
        // IllegalArgumentException.
        return inst != null ? inst.getValue() : attribute.value().getDefaultValue();
    }

    /** Each attribute's base value by the attribute's id, as an entity's save keeps them. */
    public ListTag save() {
        ListTag list = new ListTag();
        instances.forEach((attribute, instance) -> attribute.unwrapKey().ifPresent(key -> {
            CompoundTag tag = new CompoundTag();
            tag.putString("id", key.location().toString());
            // Only the base is saved; the real map also saves permanent modifiers.
            tag.putDouble("base", instance.getBaseValue());
            list.add(tag);
        }));
        return list;
    }

    public void load(ListTag list) {
        for (Tag t : list) {
            instances.forEach((attribute, instance) -> {
                if (attribute.is(ResourceLocation.parse(((CompoundTag) t).getString("id")))) {
                    instance.setBaseValue(((CompoundTag) t).getDouble("base"));
                }
            });
        }
    }
}
