/*
 * Gives a player who uses this block on the server a ten-minute status effect chosen from their
 * active element, heals them, and shows particles, a sound and an action-bar message. A
 * thirty-second per-player cooldown is stored as an absolute game-time tick in the player's
 * persistent NBT. The cooldown is checked and written before any campaign data is read, so every
 * use that passes the check restarts the timer. During Act 1 the same use also records an
 * objective and opens a dialogue once.
 */
package com.welrato.trusting.block;

import com.welrato.trusting.data.CampaignAct;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.dialogue.DialogueRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Altar that grants a temporary blessing based on the player's active element, with a per-player cooldown, and plays a one-time memory dialogue in Act 1. */
public class ElementalResonanceAltarBlock extends Block {
   /**
    * Three stacked boxes in pixel units: a wide base up to 4, a narrower column from 4 to 12, and
    * a wider cap from 12 to 15. The same shape is returned for every state.
    */
   private static final VoxelShape SHAPE = Shapes.or(
      Block.box(1.0, 0.0, 1.0, 15.0, 4.0, 15.0),
      Block.box(3.0, 4.0, 3.0, 13.0, 12.0, 13.0),
      Block.box(2.0, 12.0, 2.0, 14.0, 15.0, 14.0)
   );
   /**
    * 20 ticks per second times 60 seconds times 10 gives 12000 ticks, which is ten minutes.
    */
   private static final int BLESSING_DURATION_TICKS = 20 * 60 * 10;
   /**
    * 600 ticks, or thirty seconds, kept as a long so it adds directly to the long game time.
    */
   private static final long COOLDOWN_TICKS = 20L * 30;

   public ElementalResonanceAltarBlock(BlockBehaviour.Properties properties) {
      super(properties);
   }

   @Override
   protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
      return SHAPE;
   }

   @Override
   protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
      // The client and non-server players stop here. On the client, sidedSuccess(true) gives the
      // hand swing while the server does the real work.
      if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer) || serverPlayer.getServer() == null) {
         return InteractionResult.sidedSuccess(level.isClientSide());
      }

      ServerLevel serverLevel = (ServerLevel) level;
      long now = serverLevel.getGameTime();
      // getLong returns 0 when the key is absent, so a player's first use always passes the check.
      long cdUntil = serverPlayer.getPersistentData().getLong("AshesVaultAltarCd");
      if (now < cdUntil) {
         // Remaining ticks are rounded up to whole seconds. For example, 21 ticks left gives 1.05,
         // which becomes 2, so a locked altar never reports 0 seconds.
         int secs = (int) Math.ceil((cdUntil - now) / 20.0);
         serverPlayer.displayClientMessage(Component.translatable("message.ashes.altar_cooldown", secs), true);
         return InteractionResult.SUCCESS;
      }
      // The cooldown is written before the blessing is applied, so it holds even if a later step
      // fails.
      serverPlayer.getPersistentData().putLong("AshesVaultAltarCd", now + COOLDOWN_TICKS);

      CampaignSavedData saved = CampaignSavedData.get(serverPlayer.getServer());
      PlayerCampaignData data = saved.getOrCreatePlayerData(serverPlayer.getUUID());
      ElementType active = data.getActiveElement();

      // AIR and SKY share the speed blessing. Any other element falls to the default branch and
      // picks uniformly among the four blessings.
      int pick = switch (active) {
         case FIRE -> 0;
         case WATER -> 1;
         case EARTH -> 2;
         case AIR, SKY -> 3;
         default -> serverLevel.random.nextInt(4);
      };

      // Amplifier 1 gives level II haste or speed, while fire resistance and water breathing stay
      // at level I. Particles are visible and not ambient.
      MobEffectInstance blessing = switch (pick) {
         case 0 -> new MobEffectInstance(MobEffects.FIRE_RESISTANCE, BLESSING_DURATION_TICKS, 0, false, true);
         case 1 -> new MobEffectInstance(MobEffects.WATER_BREATHING, BLESSING_DURATION_TICKS, 0, false, true);
         case 2 -> new MobEffectInstance(MobEffects.DIG_SPEED, BLESSING_DURATION_TICKS, 1, false, true);
         default -> new MobEffectInstance(MobEffects.MOVEMENT_SPEED, BLESSING_DURATION_TICKS, 1, false, true);
      };

      // These translation keys must stay in the same index order as the blessing switch, or the
      // message names the wrong effect.
      String buffKey = switch (pick) {
         case 0 -> "effect.minecraft.fire_resistance";
         case 1 -> "effect.minecraft.water_breathing";
         case 2 -> "effect.minecraft.haste";
         default -> "effect.minecraft.speed";
      };

      serverPlayer.addEffect(blessing);
      // 4 health points equal two hearts.
      serverPlayer.heal(4.0F);

      serverLevel.sendParticles(ParticleTypes.END_ROD,
         pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5,
         28, 0.5, 0.5, 0.5, 0.06);
      serverLevel.sendParticles(ParticleTypes.ENCHANT,
         pos.getX() + 0.5, pos.getY() + 1.4, pos.getZ() + 0.5,
         32, 0.6, 0.6, 0.6, 0.2);
      serverLevel.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.0F, 1.25F);

      serverPlayer.displayClientMessage(Component.translatable("message.ashes.altar_blessing", Component.translatable(buffKey)), true);

      // Show the cinder altar memory once during Act 1
      try {
         // The objective is marked through mutateAndSync before the dialogue opens, so later uses
         // in Act 1 skip it.
         PlayerCampaignData pdata = saved.getOrCreatePlayerData(serverPlayer.getUUID());
         if (pdata.getCurrentAct() == CampaignAct.ACT1_FIRE) {
             if (!pdata.hasObjective("cinder_altar_memory_seen")) {
                 saved.mutateAndSync(serverPlayer, mutated -> {
                     mutated.completeObjective("cinder_altar_memory_seen");
                 });
                 DialogueRegistry.openDialogue(serverPlayer, "vargo_cinder_altar_memory");
             }
         }
      } catch (Exception e) {
          // Errors while showing the memory are ignored.
      }

      // SUCCESS is returned both during cooldown and after a blessing, so neither case passes the
      // use on to anything else.
      return InteractionResult.SUCCESS;
   }
}
