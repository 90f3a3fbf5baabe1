// Stand-in for the host's DamageSource: only what the mod uses.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null);
    }

    public Entity getDirectEntity() {
        return directEntity;
    }

    public Entity getEntity() {
        return causingEntity;
    }

    public DamageType type() {
        return type.value();
    }

    public Holder<DamageType> typeHolder() {
        return type;
    }

    public String getMsgId() {
        return type().msgId();
    }

    /** "death.attack.<msgId>" with the victim's name and the killer's; ".player" when only the last attacker is known. */
    public Component getLocalizedDeathMessage(LivingEntity victim) {
        String key = "death.attack." + getMsgId();
        // Unlike Minecraft, no ".item" variant naming the killer's held named item is ever chosen.
        Entity killer = causingEntity != null ? causingEntity : directEntity;
        if (killer != null) {
            return Component.translatable(key, victim.getDisplayName(), killer.getDisplayName());
        }
        LivingEntity credit = victim.getLastHurtByMob();
        return credit != null ? Component.translatable(key + ".player", victim.getDisplayName(), credit.getDisplayName())
                : Component.translatable(key, victim.getDisplayName());
    }

    public boolean is(TagKey<DamageType> tag) {
        // Falls back on DamageTypes.VANILLA_TAGS, which gives each listed type one tag; Minecraft
        // checks only the holder's bound tags.
        return type.is(tag) || type.unwrapKey().map(k -> tag.equals(DamageTypes.VANILLA_TAGS.get(k))).orElse(false);
    }

    public boolean is(ResourceKey<DamageType> key) {
        return type.is(key);
    }

    public boolean isCreativePlayer() {
        return causingEntity instanceof Player player && player.getAbilities().instabuild;
    }

    @Override
    public String toString() {
        return "DamageSource (" + getMsgId() + ")";
    }
}
