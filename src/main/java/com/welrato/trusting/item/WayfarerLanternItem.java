/*
 * A channelled item. Holding use for CHANNEL_TICKS ticks plays a rising chime, shows particles and
 * a progress percentage every 8 ticks, then marks the stack lit and opens the waystone menu. All
 * effects run only on the server and only for server players. The stack is returned unchanged in
 * count, so the lantern is never consumed.
 */
package com.welrato.trusting.item;

import com.welrato.trusting.dialogue.DialogueRegistry;
import com.welrato.trusting.registry.ModDataComponents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public class WayfarerLanternItem extends Item {
    /**
     * Serves both as the use duration and as the denominator for pitch and percentage. At 20 ticks
     * per second, 40 ticks is a 2-second channel.
     */
    private static final int CHANNEL_TICKS = 40;

    public WayfarerLanternItem(Properties properties) {
        super(properties);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return CHANNEL_TICKS;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Starts the use right away; the game then calls onUseTick each tick and finishUsingItem
        // once the duration runs out.
        return ItemUtils.startUsingInstantly(level, player, hand);
    }

    @Override
    public void onUseTick(Level level, LivingEntity living, ItemStack stack, int remainingUseDuration) {
        // Client ticks and non-player users get no feedback.
        if (level.isClientSide() || !(living instanceof ServerPlayer player)) {
            return;
        }
        // remainingUseDuration counts down from 40, so a value of 32 gives elapsed = 8.
        int elapsed = CHANNEL_TICKS - remainingUseDuration;
        // The elapsed > 0 check skips the very first tick. The effects fire only at multiples of
        // 8, for example 8, 16, 24 and 32.
        if (elapsed > 0 && elapsed % 8 == 0 && level instanceof ServerLevel sl) {
            // The pitch climbs linearly: elapsed 8 gives 0.85 + 0.2 × 0.65 = 0.98, and elapsed 32
            // gives 1.37.
            float pitch = 0.85f + (elapsed / (float) CHANNEL_TICKS) * 0.65f;
            sl.playSound(null, player.blockPosition(),
                    SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.55f, pitch);
            sl.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0, player.getZ(),
                    6, 0.35, 0.4, 0.35, 0.02);
            // Integer percentage: elapsed 8 gives 20 and elapsed 32 gives 80. The min call caps it
            // at 100.
            int pct = Math.min(100, elapsed * 100 / CHANNEL_TICKS);
            // Passing true shows the message on the action bar instead of in chat.
            player.displayClientMessage(
                    Component.translatable("message.ashes.wayfarer_channel", pct), true);
        }
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity living) {
        // On the client, or for a non-player user, the stack comes back untouched: no lit flag and
        // no menu.
        if (level.isClientSide() || !(living instanceof ServerPlayer serverPlayer)) {
            return stack;
        }
        // The lit flag is written onto this stack's data component before the menu opens.
        stack.set(ModDataComponents.LANTERN_LIT.get(), true);
        level.playSound(null, serverPlayer.blockPosition(),
                SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.PLAYERS, 0.8f, 1.3f);
        DialogueRegistry.openWaystoneMenu(serverPlayer, 0);
        return stack;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.ashes.wayfarer_lantern.use").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.ashes.wayfarer_lantern.desc").withStyle(ChatFormatting.GRAY));
    }
}
