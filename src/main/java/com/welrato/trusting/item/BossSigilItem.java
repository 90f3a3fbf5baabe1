/*
 * Binds an item at construction to one boss entity type and a display name. On server-side use it
 * creates the boss and tags it for Boss Rush in persistent data, and a Cinder boss is also made
 * ready for battle. The boss is placed six blocks along the player's look, at the player's foot
 * height and facing the player, then added to the level, and one item is spent. The client only
 * reports success so the hand swings. The tooltip shows the stored name.
 */
package com.welrato.trusting.item;

import com.welrato.trusting.entity.boss.AbstractElementalBoss;
import com.welrato.trusting.entity.boss.CinderBossEntity;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Sigil that summons one boss for a rematch. Use spends one sigil and summons the boss six blocks
 * ahead, flagged as a Boss Rush fight, as the waystone's Boss Rush menu does.
 */
public class BossSigilItem extends Item {

    /**
     * A supplier is stored so the registered type is resolved at each use, not when the item is
     * constructed.
     */
    private final Supplier<? extends EntityType<? extends AbstractElementalBoss>> bossType;
    private final String bossName;

    public BossSigilItem(Supplier<? extends EntityType<? extends AbstractElementalBoss>> bossType, String bossName, Properties properties) {
        super(properties);
        this.bossType = bossType;
        this.bossName = bossName;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide() && level instanceof ServerLevel serverLevel) {
            AbstractElementalBoss boss = bossType.get().create(serverLevel);
            if (boss == null) {
                // If the type cannot create an entity, nothing spawns and the sigil is not used
                // up.
                return InteractionResultHolder.fail(stack);
            }
            // Set before the entity joins the level.
            boss.getPersistentData().putBoolean("BossRush", true);
            // A Cinder boss is unmasked and engaged at once. Other bosses are added in whatever
            // state create gives them.
            if (boss instanceof CinderBossEntity cinder) {
                cinder.setMasked(false);
                cinder.engageBattle();
            }
            // The look vector includes pitch, so looking up or down shortens the horizontal
            // distance. For example, at 60 degrees of pitch the boss lands 6 × cos 60° = 3 blocks
            // ahead.
            Vec3 spawnPos = player.position().add(player.getLookAngle().scale(6.0D));
            // The y value comes from the player rather than the look point, so the boss stands at
            // foot level. Adding 180 to the player's yaw turns it to face back toward the player.
            boss.moveTo(spawnPos.x, player.getY(), spawnPos.z, player.getYRot() + 180.0F, 0.0F);
            serverLevel.addFreshEntity(boss);
            serverLevel.playSound(null, boss.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 0.9F, 1.0F);
            player.sendSystemMessage(Component.translatable("message.ashes.boss_rush_summoned"));
            // One sigil is spent for each successful summon, after the boss is already in the
            // level.
            stack.shrink(1);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // bossName is passed as an argument to the translation, so it is shown exactly as stored.
        tooltip.add(Component.translatable("tooltip.ashes.boss_sigil", bossName).withStyle(ChatFormatting.GOLD));
    }
}
