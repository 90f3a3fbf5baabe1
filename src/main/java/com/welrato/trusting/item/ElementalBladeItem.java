/*
 * A sword whose blade type adds an on-hit effect before the normal sword hit handling. CINDER
 * burns, TIDE slows the target and heals the attacker, QUAKE weakens and knocks back, GALE speeds
 * the attacker, and AWAKENED burns, slows and grants resistance. The extras run only when the
 * attacker's level is a ServerLevel, and the base hurtEnemy runs in every case. The tooltip shows
 * one line using the blade type's key and colour.
 */
package com.welrato.trusting.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.Vec3;

public class ElementalBladeItem extends SwordItem {

    /**
     * Each constant pairs the tooltip translation key with the chat colour used for that line.
     */
    public enum BladeType {
        CINDER("tooltip.ashes.blade.cinder", ChatFormatting.RED),
        TIDE("tooltip.ashes.blade.tide", ChatFormatting.AQUA),
        QUAKE("tooltip.ashes.blade.quake", ChatFormatting.YELLOW),
        GALE("tooltip.ashes.blade.gale", ChatFormatting.GREEN),
        AWAKENED("tooltip.ashes.blade.awakened", ChatFormatting.LIGHT_PURPLE);

        private final String translationKey;
        private final ChatFormatting color;

        BladeType(String translationKey, ChatFormatting color) {
            this.translationKey = translationKey;
            this.color = color;
        }
    }

    private final BladeType bladeType;

    public ElementalBladeItem(BladeType bladeType, Tier tier, int damageBonus, float attackSpeed, Item.Properties properties) {
        // Attack attributes are built from the tier, damageBonus and attackSpeed and attached to
        // the properties before they reach the super constructor.
        super(tier, properties.attributes(SwordItem.createAttributes(tier, damageBonus, attackSpeed)));
        this.bladeType = bladeType;
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // The extras are skipped on the client; particles and sounds are sent from the server
        // level so nearby players see them.
        if (attacker.level() instanceof ServerLevel sl) {
            switch (bladeType) {
                case CINDER -> {
                    target.igniteForSeconds(5.0f);
                    sl.sendParticles(ParticleTypes.FLAME, target.getX(), target.getY() + 1.0D, target.getZ(), 10, 0.25D, 0.30D, 0.25D, 0.04D);
                }
                case TIDE -> {
                    // 60 ticks is three seconds, and amplifier 1 is Slowness II.
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1));
                    // 1.5 health is three quarters of a heart.
                    attacker.heal(1.5f);
                    sl.sendParticles(ParticleTypes.SPLASH, target.getX(), target.getY() + 1.0D, target.getZ(), 12, 0.3D, 0.3D, 0.3D, 0.08D);
                }
                case QUAKE -> {
                    target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 0));
                    // The push is 0.65 horizontally from attacker toward target, plus 0.35 upward.
                    // Setting hurtMarked flags the changed velocity so it is sent to clients.
                    Vec3 away = target.position().subtract(attacker.position()).normalize().scale(0.65D);
                    target.push(away.x, 0.35D, away.z);
                    target.hurtMarked = true;
                    sl.playSound(null, target.blockPosition(), SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 0.9f, 0.7f);
                }
                case GALE -> {
                    attacker.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 45, 0, false, false));
                    sl.sendParticles(ParticleTypes.CLOUD, target.getX(), target.getY() + 1.0D, target.getZ(), 10, 0.25D, 0.25D, 0.25D, 0.05D);
                }
                case AWAKENED -> {
                    target.igniteForSeconds(4.0f);
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 50, 0));
                    attacker.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 45, 0, false, false));
                    sl.sendParticles(ParticleTypes.END_ROD, target.getX(), target.getY() + 1.0D, target.getZ(), 14, 0.3D, 0.3D, 0.3D, 0.06D);
                    sl.playSound(null, target.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.75f, 1.4f);
                }
            }
        }
        // The base sword handling runs after the extras for every blade type, and its result is
        // what gets returned.
        return super.hurtEnemy(stack, target, attacker);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(bladeType.translationKey).withStyle(bladeType.color));
    }
}
