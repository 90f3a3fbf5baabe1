/*
 * On server-side use, reads a shrine id from this block's entity, falling back to "shrine_fire",
 * then takes one of two paths. The prison cell id only opens a dialogue and plays a chain sound.
 * Any other id awakens an element in a single mutateAndSync: it records the id as an objective,
 * unlocks and activates the mapped element, refills focus, may advance the act to Act 4, gives
 * trust on the first visit, and checks mastery advancements. Shared effects and a chat message
 * follow, then a per-shrine cutscene overlay and dialogue. There is no cooldown, so repeat uses
 * rerun everything except the trust gain.
 */
package com.welrato.trusting.block;

import com.welrato.trusting.data.CampaignAct;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.data.ModAdvancements;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.dialogue.DialogueRegistry;
import com.welrato.trusting.network.ModNetwork;
import com.welrato.trusting.network.S2CPlayCutsceneOverlayPacket;
import com.welrato.trusting.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class MemoryShrineBlock extends Block implements EntityBlock {
   /**
    * Three stacked boxes in pixel units: a wide base up to 3, a middle column up to 11, and a thin
    * spire to the full block height.
    */
   private static final VoxelShape SHAPE = Shapes.or(
      Block.box(1.0, 0.0, 1.0, 15.0, 3.0, 15.0),
      Block.box(3.0, 3.0, 3.0, 13.0, 11.0, 13.0),
      Block.box(5.0, 11.0, 5.0, 11.0, 16.0, 11.0)
   );

   public MemoryShrineBlock(BlockBehaviour.Properties properties) {
      super(properties);
   }

   @Override
   protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
      return SHAPE;
   }

   @Nullable
   @Override
   public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
      // The block entity holds the shrine id that useWithoutItem reads to choose its behaviour.
      return new MemoryShrineBlockEntity(pos, state);
   }

   @Override
   protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
      if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer) || serverPlayer.getServer() == null) {
         return InteractionResult.sidedSuccess(level.isClientSide());
      }

      // This fallback is used when the position holds no MemoryShrineBlockEntity, so such a block
      // acts as the fire shrine.
      String shrineId = "shrine_fire";
      if (level.getBlockEntity(pos) instanceof MemoryShrineBlockEntity be) {
         shrineId = be.getShrineId();
      }
      
      // The prison cell returns before any campaign data changes, particles or chat messages.
      // sidedSuccess(false) gives the server-side result.
      if ("prison_ren_cell".equals(shrineId)) {
          DialogueRegistry.openDialogue(serverPlayer, "prison_ren_cell");
          level.playSound(null, pos, SoundEvents.CHAIN_HIT, SoundSource.BLOCKS, 0.7F, 0.75F);
          return InteractionResult.sidedSuccess(false);
      }

      // Copied to a final local so the mutateAndSync lambda can capture it.
      final String resolvedId = shrineId;
      // Any id not listed here, including "shrine_fire" and unknown ids, grants FIRE.
      final ElementType grantedElement = switch (resolvedId) {
         case "shrine_water" -> ElementType.WATER;
         case "shrine_earth" -> ElementType.EARTH;
         case "shrine_air" -> ElementType.AIR;
         case "shrine_sky" -> ElementType.SKY;
         default -> ElementType.FIRE;
      };

      CampaignSavedData.get(serverPlayer.getServer()).mutateAndSync(serverPlayer, data -> {
         // firstTime must be read before completeObjective, or it would always be false and trust
         // would never be added.
         boolean firstTime = !data.hasObjective(resolvedId);
         data.completeObjective(resolvedId);
         data.unlockElement(grantedElement);
         data.setActiveElement(grantedElement);
         data.setFocus(PlayerCampaignData.MAX_FOCUS);
         // Comparing ordinals only moves the act forward. A player already at or past Act 4 keeps
         // their current act.
         if ("shrine_sky".equals(resolvedId) && data.getCurrentAct().ordinal() < CampaignAct.ACT4_SKY.ordinal()) {
            data.setCurrentAct(CampaignAct.ACT4_SKY);
         }
         if (firstTime) {
            data.addTrust(1);
         }
         // This runs inside the mutation after the updates, so the advancement checks see the new
         // element, focus and act.
         ModAdvancements.checkMasteryAdvancements(serverPlayer, data);
      });

      if (level instanceof ServerLevel serverLevel) {
         serverLevel.sendParticles(ParticleTypes.ENCHANT,
                 pos.getX() + 0.5D, pos.getY() + 1.2D, pos.getZ() + 0.5D,
                 32, 0.5D, 0.6D, 0.5D, 0.08D);
      }
      level.playSound(null, pos, ModSounds.SHRINE_ACTIVATE.get(), SoundSource.BLOCKS, 0.9F, 1.0F);
      // The raw shrine id is passed as the first message argument, not a translated name.
      serverPlayer.sendSystemMessage(Component.translatable("message.ashes.shrine_awakened", shrineId, Component.translatable(grantedElement.getTranslationKey())));
      
      // "shrine_air" and unknown ids fall to the empty default, so they get no cutscene or
      // flashback.
      switch (resolvedId) {
         case "shrine_fire" -> {
            // The fire, water and earth overlays take translatable components, a duration of 130
            // and a true flag. The sky overlay below passes raw keys, 95 and false.
            ModNetwork.sendToPlayer(serverPlayer, new S2CPlayCutsceneOverlayPacket(
                    Component.translatable("cutscene.ashes.shrine_fire.title"),
                    Component.translatable("isle.ashes.cinder_reach"),
                    Component.translatable("cutscene.ashes.shrine_fire.line"),
                    130,
                    true
            ));
            DialogueRegistry.openDialogue(serverPlayer, "shrine_fire_flashback");
         }
         case "shrine_water" -> {
            ModNetwork.sendToPlayer(serverPlayer, new S2CPlayCutsceneOverlayPacket(
                    Component.translatable("cutscene.ashes.shrine_water.title"),
                    Component.translatable("isle.ashes.drowned_mercy"),
                    Component.translatable("cutscene.ashes.shrine_water.line"),
                    130,
                    true
            ));
            DialogueRegistry.openDialogue(serverPlayer, "shrine_water_flashback");
         }
         case "shrine_earth" -> {
            ModNetwork.sendToPlayer(serverPlayer, new S2CPlayCutsceneOverlayPacket(
                    Component.translatable("cutscene.ashes.shrine_earth.title"),
                    Component.translatable("isle.ashes.hollowstone"),
                    Component.translatable("cutscene.ashes.shrine_earth.line"),
                    130,
                    true
            ));
            DialogueRegistry.openDialogue(serverPlayer, "shrine_earth_flashback");
         }
         case "shrine_sky" -> {
            // The sky shrine adds extra particles and both a thunder sound and a beacon sound. It
            // has no flashback dialogue.
            if (level instanceof ServerLevel serverLevel) {
               serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                       pos.getX() + 0.5D, pos.getY() + 1.5D, pos.getZ() + 0.5D,
                       36, 0.7D, 1.2D, 0.7D, 0.1D);
               serverLevel.sendParticles(ParticleTypes.END_ROD,
                       pos.getX() + 0.5D, pos.getY() + 1.8D, pos.getZ() + 0.5D,
                       28, 0.5D, 1.5D, 0.5D, 0.06D);
            }
            level.playSound(null, pos, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.WEATHER, 1.2F, 1.1F);
            level.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.1F, 1.25F);
            ModNetwork.sendToPlayer(serverPlayer, new S2CPlayCutsceneOverlayPacket(
                    "cutscene.ashes.sky_awakened.title",
                    "cutscene.ashes.sky_awakened.subtitle",
                    "cutscene.ashes.sky_awakened.line",
                    95,
                    false
            ));
         }
         default -> {
         }
      }

      // The client returned earlier, so this always gives the server-side result.
      return InteractionResult.sidedSuccess(level.isClientSide());
   }
}
