/*
 * A story lantern that first checks campaign progress for three story beats on each server use;
 * each beat opens a dialogue, tags the stack with a memory id and returns without a cooldown. If
 * no beat applies, it fires a compass pulse with a cooldown. The pulse picks a target in priority
 * order: the nearest living boss, then the nearest shrine or seal pedestal in the floating isles,
 * then the nearest story NPC, then the spawn of the act's target isle. It draws a particle line
 * toward the target and shows an act whisper with a direction and the rounded horizontal distance.
 */
package com.welrato.trusting.item;

import com.welrato.trusting.block.BossSealPedestalBlockEntity;
import com.welrato.trusting.block.MemoryShrineBlockEntity;
import com.welrato.trusting.data.CampaignAct;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.dialogue.DialogueRegistry;
import com.welrato.trusting.entity.boss.AbstractElementalBoss;
import com.welrato.trusting.entity.npc.AbstractStoryNpc;
import com.welrato.trusting.registry.ModDataComponents;
import com.welrato.trusting.world.FloatingIslesDimension;

import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

public class CrackedLanternItem extends Item {
    /**
     * 80 ticks is four seconds between pulses; the story beats neither check nor start this
     * cooldown.
     */
    private static final int PULSE_COOLDOWN_TICKS = 80;

    public CrackedLanternItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide() && player instanceof ServerPlayer sp && sp.getServer() != null) {
            // Every server use marks the lantern lit before any branch. isFoil also treats a
            // missing component as lit, so a fresh lantern already glints.
            stack.set(ModDataComponents.LANTERN_LIT.get(), true);
            PlayerCampaignData data = CampaignSavedData.get(sp.getServer()).getOrCreatePlayerData(sp.getUUID());

            // Prologue beat: it runs while the prologue is started but not completed, the act is
            // still PROLOGUE, and the player is outside the floating isles. Nothing here records
            // it, so it reopens on each use until the prologue is completed elsewhere.
            if (data.isPrologueStarted() && !data.isPrologueCompleted()
                    && data.getCurrentAct() == CampaignAct.PROLOGUE && !level.dimension().equals(FloatingIslesDimension.DIMENSION_KEY)) {
                level.playSound(null, player.blockPosition(), SoundEvents.LANTERN_PLACE, SoundSource.PLAYERS, 0.7f, 0.9f);
                stack.set(ModDataComponents.MEMORY_ID.get(), "hearth_lantern");
                DialogueRegistry.openDialogue(sp, "ren_lantern_test");
                // Story beats run only on the server, so false is passed as the client flag
                // directly.
                return InteractionResultHolder.sidedSuccess(stack, false);
            }

            // Throne beat: ACT4_SKY only, only within 70 blocks of X 3000 along X (X 2935
            // qualifies, 3075 does not), and only once, because both the objective and the intro
            // flag are set.
            if (data.getCurrentAct() == CampaignAct.ACT4_SKY && !data.hasObjective("crown_throne_dialogue") && !data.isThroneCinderIntroShown()
                    && Math.abs(player.getX() - 3000.0D) <= 70.0D) {
                stack.set(ModDataComponents.MEMORY_ID.get(), "crown_throne");
                CampaignSavedData.get(sp.getServer()).mutateAndSync(sp, d -> {
                    d.completeObjective("crown_throne_dialogue");
                    d.setThroneCinderIntroShown(true);
                });
                DialogueRegistry.openDialogue(sp, "throne_cinder_intro");
                return InteractionResultHolder.sidedSuccess(stack, false);
            }

            // Betrayal beat: the act must be ACT3_AIR or any act declared after it, since the
            // check compares enum ordinals. This method never records betrayal_flashback_seen, so
            // the beat reopens until that objective is completed elsewhere.
            if (data.getCurrentAct().ordinal() >= CampaignAct.ACT3_AIR.ordinal() && !data.hasObjective("betrayal_flashback_seen")) {
                stack.set(ModDataComponents.MEMORY_ID.get(), "night_of_betrayal");
                DialogueRegistry.openDialogue(sp, "betrayal_beat_1");
                return InteractionResultHolder.sidedSuccess(stack, false);
            }

            // While cooling down, the use passes without a pulse and without restarting the
            // cooldown.
            if (sp.getCooldowns().isOnCooldown(this)) return InteractionResultHolder.pass(stack);
            triggerMemoryCompassPulse(sp, sp.serverLevel(), data, stack);
            sp.getCooldowns().addCooldown(this, PULSE_COOLDOWN_TICKS);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    private static void triggerMemoryCompassPulse(ServerPlayer player, ServerLevel level, PlayerCampaignData data, ItemStack stack) {
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.9f, 1.1f);

        BlockPos targetPos = resolveCompassTarget(player, level, data);
        // The line starts 0.2 below eye level. If the target is within 0.1 blocks (squared length
        // 0.01), the player's look direction is used instead, which avoids normalizing a near-zero
        // vector.
        Vec3 start = player.getEyePosition().add(0, -0.2, 0);
        Vec3 targetVec = Vec3.atCenterOf(targetPos);
        Vec3 delta = targetVec.subtract(start);
        double horizDist = Math.hypot(delta.x, delta.z);
        Vec3 dir = delta.lengthSqr() > 0.01 ? delta.normalize() : player.getLookAngle().normalize();

        // Fourteen particles are spaced 0.55 apart, from 0.8 + 0.55 = 1.35 to 0.8 + 0.55 × 14 =
        // 8.5 blocks along the direction, with an extra flame at every even step.
        for (int step = 1; step <= 14; step++) {
            double t = 0.8 + (step * 0.55);
            Vec3 p = start.add(dir.scale(t));
            level.sendParticles(ParticleTypes.END_ROD, p.x, p.y, p.z, 1, 0.04, 0.04, 0.04, 0.005);
            if (step % 2 == 0) {
                level.sendParticles(ParticleTypes.FLAME, p.x, p.y, p.z, 1, 0.04, 0.04, 0.04, 0.005);
            }
        }

        String compassKey = cardinalDirectionKey(delta.x, delta.z);
        // Any act without its own case shares the epilogue whisper.
        String whisperKey = switch (data.getCurrentAct()) {
            case PROLOGUE -> "whisper.ashes.prologue";
            case ACT1_FIRE -> "whisper.ashes.act1";
            case ACT2_WATER -> "whisper.ashes.act2_water";
            case ACT2_EARTH -> "whisper.ashes.act2_earth";
            case ACT3_AIR -> "whisper.ashes.act3";
            case ACT4_SKY -> "whisper.ashes.act4";
            default -> "whisper.ashes.epilogue";
        };

        // The memory id becomes the lowercase act name; for example, ACT2_WATER gives act2_water.
        stack.set(ModDataComponents.MEMORY_ID.get(), data.getCurrentAct().name().toLowerCase());
        player.displayClientMessage(Component.translatable(
                "message.ashes.lantern_compass",
                Component.translatable(whisperKey),
                Component.translatable(compassKey),
                Math.max(1, (int) Math.round(horizDist))
        ), true);
    }

    private static BlockPos resolveCompassTarget(ServerPlayer player, ServerLevel level, PlayerCampaignData data) {
        // Any living boss within 140 blocks of the player's bounding box on each axis wins
        // outright; the closest one is chosen by squared distance.
        List<AbstractElementalBoss> bosses = level.getEntitiesOfClass(
                AbstractElementalBoss.class,
                player.getBoundingBox().inflate(140.0),
                b -> b.isAlive()
        );
        if (!bosses.isEmpty()) {
            return bosses.stream()
                    .min(Comparator.comparingDouble(player::distanceToSqr))
                    .map(Entity::blockPosition)
                    .orElse(player.blockPosition());
        }

        BlockPos pPos = player.blockPosition();
        // In the floating isles only, the search covers the 11 by 11 chunks around the player's
        // chunk. Shifting right by 4 floors the block coordinate to a chunk coordinate; for
        // example, X -17 becomes chunk -2.
        if (level.dimension().equals(FloatingIslesDimension.DIMENSION_KEY)) {
            int cx = pPos.getX() >> 4;
            int cz = pPos.getZ() >> 4;
            BlockPos bestPos = null;
            double bestDistSq = Double.MAX_VALUE;

            for (int dcx = -5; dcx <= 5; dcx++) {
                for (int dcz = -5; dcz <= 5; dcz++) {
                    LevelChunk chunk = level.getChunk(cx + dcx, cz + dcz);
                    for (BlockEntity be : chunk.getBlockEntities().values()) {
                        if (be instanceof MemoryShrineBlockEntity || be instanceof BossSealPedestalBlockEntity) {
                            double dSq = be.getBlockPos().distSqr(pPos);
                            // Strict less-than keeps the first one found when two candidates are
                            // equally near.
                            if (dSq < bestDistSq) {
                                bestDistSq = dSq;
                                bestPos = be.getBlockPos();
                            }
                        }
                    }
                }
            }
            if (bestPos != null) {
                return bestPos;
            }
        }

        // Story NPCs are searched in a smaller 96-block box and are reached only when no boss is
        // found and the isle search finds nothing or does not run.
        List<AbstractStoryNpc> npcs = level.getEntitiesOfClass(
                AbstractStoryNpc.class,
                player.getBoundingBox().inflate(96.0),
                LivingEntity::isAlive
        );
        if (!npcs.isEmpty()) {
            return npcs.stream()
                    .min(Comparator.comparingDouble(player::distanceToSqr))
                    .map(Entity::blockPosition)
                    .orElse(pPos);
        }

        // The last fallback is the spawn of the act's target isle, used in any dimension.
        return FloatingIslesDimension.getTargetIsleForAct(data.getCurrentAct()).getSpawnPos();
    }

    private static String cardinalDirectionKey(double dx, double dz) {
        // Below 2 blocks of horizontal offset, the direction reads as here rather than a compass
        // point.
        if (Math.hypot(dx, dz) < 2.0) {
            return "direction.ashes.here";
        }
        // atan2(dz, dx) measures from +X (east) toward +Z (south), so 90° is south and -90° is
        // north; for example, dx 0 and dz -10 gives north. Each of the eight sectors is 45° wide
        // and centred on its direction.
        double deg = Math.toDegrees(Math.atan2(dz, dx));
        if (deg >= -22.5 && deg < 22.5) return "direction.ashes.east";
        if (deg >= 22.5 && deg < 67.5) return "direction.ashes.southeast";
        if (deg >= 67.5 && deg < 112.5) return "direction.ashes.south";
        if (deg >= 112.5 && deg < 157.5) return "direction.ashes.southwest";
        if (deg >= 157.5 || deg < -157.5) return "direction.ashes.west";
        if (deg >= -157.5 && deg < -112.5) return "direction.ashes.northwest";
        if (deg >= -112.5 && deg < -67.5) return "direction.ashes.north";
        // Only -67.5° up to -22.5° is left at this point, which is northeast.
        return "direction.ashes.northeast";
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.ashes.cracked_lantern.engraving").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.ashes.cracked_lantern.flavor").withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));

        String memoryId = stack.get(ModDataComponents.MEMORY_ID.get());
        // The memory line appears only for a non-blank id, and the raw id is passed as the format
        // argument.
        if (memoryId != null && !memoryId.isBlank()) {
            tooltip.add(Component.translatable("tooltip.ashes.cracked_lantern.memory", memoryId).withStyle(ChatFormatting.DARK_AQUA));
        }
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.LANTERN_LIT.get(), true);
    }
}
