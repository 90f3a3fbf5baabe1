/*
 * Runs a rebel scout NPC that acts as its own merchant. Interaction sends a random hint and opens
 * a trade screen for one player at a time. The tick releases that player once they die or move
 * beyond 8 blocks. The trade list is built the first time it is asked for. Completed trades add to
 * an xp total, and the progress bar stays hidden.
 */
package com.welrato.trusting.entity.npc;

import com.welrato.trusting.registry.ModItems;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the Merchant state itself: a single current customer, a trade list built on first use, and
 * an xp total.
 */
public class RebelScoutNpc extends AbstractStoryNpc implements Merchant {
    /**
     * The current customer; set when a trade screen opens and cleared by tick or by any caller of
     * setTradingPlayer.
     */
    @Nullable
    private Player tradingPlayer;
    /**
     * Null until getOffers builds the default list or overrideOffers replaces it.
     */
    @Nullable
    private MerchantOffers offers;
    private int xp = 0;

    public RebelScoutNpc(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.setCustomName(Component.translatable("entity.ashes.rebel_scout"));
        this.setCustomNameVisible(true);
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.WAYFARER_LANTERN.get()));
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (!level().isClientSide() && hand == InteractionHand.MAIN_HAND) {
            if (player instanceof ServerPlayer sp) {
                // While someone else is trading, interaction still returns SUCCESS but sends no
                // hint and opens no screen.
                if (getTradingPlayer() == null) {
                    // nextInt(3) yields 0, 1 or 2, which becomes the suffix of the hint
                    // translation key.
                    int hintIdx = random.nextInt(3);
                    sp.sendSystemMessage(Component.translatable("message.ashes.rebel_scout.hint." + hintIdx));
                    setTradingPlayer(sp);
                    // The player is recorded as the customer before the screen opens, so a second
                    // player cannot open one meanwhile.
                    openTradingScreen(sp, this.getDisplayName(), 1);
                }
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        }
        return InteractionResult.sidedSuccess(level().isClientSide());
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            if (tradingPlayer != null) {
                // 64 is a squared distance, so the customer is released beyond 8 blocks.
                if (!tradingPlayer.isAlive() || distanceToSqr(tradingPlayer) > 64) {
                    setTradingPlayer(null);
                }
            }
        }
    }

    @Override
    public void setTradingPlayer(@Nullable Player player) {
        this.tradingPlayer = player;
    }

    @Nullable
    @Override
    public Player getTradingPlayer() {
        return tradingPlayer;
    }

    @Override
    public MerchantOffers getOffers() {
        // Built only once; each MerchantOffer takes cost, result, max uses, xp and price
        // multiplier, so the first trade sells 2 bread for 1 emerald, up to 12 times, for 2 xp
        // each.
        if (offers == null) {
            offers = new MerchantOffers();
            // Create some rebel supplies trades
            offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 1), new ItemStack(ModItems.HEARTH_BREAD.get(), 2), 12, 2, 0.05f));
            offers.add(new MerchantOffer(new ItemCost(ModItems.HEARTH_BREAD.get(), 2), new ItemStack(Items.IRON_INGOT, 2), 8, 3, 0.05f));
            offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 2), new ItemStack(Items.COOKED_BEEF, 4), 10, 2, 0.05f));
            offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 1), new ItemStack(Items.TORCH, 12), 12, 1, 0.05f));
            // The only trade using the constructor with an empty second cost; it buys 4 charred
            // ash for 1 emerald.
            offers.add(new MerchantOffer(new ItemCost(ModItems.CHARRED_ASH.get(), 4), Optional.empty(), new ItemStack(Items.EMERALD, 1), 12, 3, 0.05f));
            offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 3), new ItemStack(ModItems.CINDERITE_SHARD.get(), 2), 6, 4, 0.05f));
        }
        return offers;
    }

    @Override
    public void overrideOffers(MerchantOffers offers) {
        this.offers = offers;
    }

    @Override
    public void notifyTrade(MerchantOffer offer) {
        // Counting the use lets the offer lock after its max uses; xp accumulates per trade, so
        // three torch trades add 3.
        offer.increaseUses();
        this.xp += offer.getXp();
    }

    @Override
    public void notifyTradeUpdated(ItemStack stack) {
    }

    @Override
    public int getVillagerXp() {
        return xp;
    }

    @Override
    public void overrideXp(int xp) {
        this.xp = xp;
    }

    @Override
    public boolean showProgressBar() {
        // Returning false hides the xp bar on the trade screen.
        return false;
    }

    @Override
    public SoundEvent getNotifyTradeSound() {
        return SoundEvents.VILLAGER_YES;
    }

    @Override
    public boolean isClientSide() {
        // Answers from the entity's own level.
        return level().isClientSide();
    }
}
