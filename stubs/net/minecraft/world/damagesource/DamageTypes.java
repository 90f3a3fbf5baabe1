// Stand-in for the host's DamageTypes: only what the mod uses.
package net.minecraft.world.damagesource;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;

public class DamageTypes {
    /** The vanilla data pack's damage types that the stand-in uses, by key. */
    static final Map<ResourceKey<DamageType>, DamageType> VANILLA = new LinkedHashMap<>();
    /** The vanilla data pack's damage type tags that hold these types. */
    static final Map<ResourceKey<DamageType>, TagKey<DamageType>> VANILLA_TAGS = new LinkedHashMap<>();
    public static final ResourceKey<DamageType> GENERIC = key("generic", new DamageType("generic", 0.0F));
    public static final ResourceKey<DamageType> FALL = key("fall", new DamageType("fall",
            DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.0F, DamageEffects.HURT, DeathMessageType.FALL_VARIANTS));
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("out_of_world", new DamageType("outOfWorld", 0.0F));
    public static final ResourceKey<DamageType> MAGIC = key("magic", new DamageType("magic", 0.0F));
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic", new DamageType("indirectMagic", 0.0F));
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack", new DamageType("mob", 0.1F));
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack", new DamageType("player", 0.1F));
    public static final ResourceKey<DamageType> LIGHTNING_BOLT = key("lightning_bolt", new DamageType("lightningBolt", 0.1F));
    public static final ResourceKey<DamageType> ON_FIRE = key("on_fire", new DamageType("onFire",
            DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.0F, DamageEffects.BURNING, DeathMessageType.DEFAULT));

    static {
        VANILLA_TAGS.put(ON_FIRE, DamageTypeTags.IS_FIRE);
        VANILLA_TAGS.put(FALL, DamageTypeTags.IS_FALL);
        // Each key gets one tag here, while Minecraft's data puts out_of_world in several bypass
        // tags besides bypasses_invulnerability.
        VANILLA_TAGS.put(FELL_OUT_OF_WORLD, DamageTypeTags.BYPASSES_INVULNERABILITY);
        VANILLA_TAGS.put(LIGHTNING_BOLT, DamageTypeTags.IS_LIGHTNING);
    }

    private static ResourceKey<DamageType> key(String id, DamageType type) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(id));
        VANILLA.put(key, type);
        return key;
    }
}
