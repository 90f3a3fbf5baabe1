/*
 * Runs the reward step after an elemental boss is defeated. triggerBossDefeatQte sends a
 * quick-time prompt to each player who lacks that element's mastery and records it as pending.
 * completeQteFromClient consumes that record when the client answers. A successful answer grants
 * the mastery and starts a siphon, which tick animates for DURATION_TICKS ticks with particles
 * flowing from the boss position to the player, followed by a banner. Deferred dialogue opens
 * where each path ends: at once for players who already hold the mastery or who cancel, and
 * otherwise when the siphon finishes.
 */
package com.welrato.trusting.event;

import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.dialogue.DialogueRegistry;
import com.welrato.trusting.entity.boss.AbstractElementalBoss;
import com.welrato.trusting.network.ModNetwork;
import com.welrato.trusting.network.S2CStartBossQtePacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class EssenceSiphonManager {
    private EssenceSiphonManager() {
    }

    /**
     * Holds what the server stores between sending a prompt and receiving the answer; a completed
     * answer acts on these stored values, not on what the client sends back.
     */
    private record PendingQte(int bossEntityId, ElementType element, Vec3 bossOrigin, @Nullable String deferredDialogueNode, ResourceKey<Level> dimension) {
    }

    /**
     * Keyed by player UUID, so a player has at most one pending QTE; a later trigger for the same
     * boss is ignored until the first is answered, while one for another boss replaces it.
     */
    private static final Map<UUID, PendingQte> PENDING_QTES = new HashMap<>();

    /**
     * One running siphon animation for a player; elapsedTicks is its only mutable field and drives
     * both the swirl and the end at DURATION_TICKS.
     */
    private static final class ActiveSiphon {
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private final ElementType element;
        private final Vec3 origin;
        @Nullable
        private final String deferredDialogueNode;
        private int elapsedTicks = 0;

        private ActiveSiphon(ResourceKey<Level> dimension, UUID playerId, ElementType element, Vec3 origin, @Nullable String deferredDialogueNode) {
            this.dimension = dimension;
            this.playerId = playerId;
            this.element = element;
            this.origin = origin;
            this.deferredDialogueNode = deferredDialogueNode;
        }
    }

    private static final List<ActiveSiphon> ACTIVE_SIPHONS = new ArrayList<>();
    /**
     * Progress in tick is elapsedTicks divided by this, so tick 10 gives 0.25 and the last tick
     * gives 1.0.
     */
    private static final int DURATION_TICKS = 40;

    public static void triggerBossDefeatQte(ServerLevel level, @Nullable AbstractElementalBoss boss, ElementType element, Vec3 bossOrigin, List<ServerPlayer> players, @Nullable String deferredDialogueNode) {
        // Rejected inputs return before the boss is flagged, so a failed call leaves the boss free
        // to trigger later.
        if (level == null || level.getServer() == null || element == null || !element.isCastable() || players == null) {
            return;
        }
        // The flag makes the trigger one-shot per boss entity; with a null boss only the
        // pending-map check below guards against repeats.
        if (boss != null) {
            if (boss.hasQteTriggered()) {
                return;
            }
            boss.markQteTriggered();
        }

        // Without a boss entity, a negative id derived from the element stands in
        int bossId = boss != null ? boss.getId() : -(100 + element.ordinal());
        CampaignSavedData savedData = CampaignSavedData.get(level.getServer());
        Iterator<ServerPlayer> playerIterator = players.iterator();

        while (playerIterator.hasNext()) {
            ServerPlayer sp = playerIterator.next();
            PlayerCampaignData data = savedData.getOrCreatePlayerData(sp.getUUID());
            if (data.hasMastery(element)) {
                if (deferredDialogueNode != null && !deferredDialogueNode.isBlank()) {
                    DialogueRegistry.openDialogue(sp, deferredDialogueNode);
                }
            } else if (!PENDING_QTES.containsKey(sp.getUUID()) || PENDING_QTES.get(sp.getUUID()).bossEntityId() != bossId) {
                PENDING_QTES.put(sp.getUUID(), new PendingQte(bossId, element, bossOrigin, deferredDialogueNode, level.dimension()));
                ModNetwork.sendToPlayer(sp, new S2CStartBossQtePacket(bossId, element, BlockPos.containing(bossOrigin)));
            }
        }
    }

    /**
     * Removing the pending entry first makes each prompt answerable once; an answer with no
     * pending entry returns here without effect.
     */
    public static void completeQteFromClient(ServerPlayer player, int bossEntityId, ElementType element, boolean cancelled) {
        if (player == null || player.getServer() == null) {
            return;
        }

        PendingQte pending = PENDING_QTES.remove(player.getUUID());
        if (pending == null) {
            return;
        }

        // The deferred dialogue opens immediately here, since no siphon will run to open it later.
        if (cancelled || element == null || !element.isCastable()) {
            if (pending.deferredDialogueNode() != null && !pending.deferredDialogueNode().isBlank()) {
                DialogueRegistry.openDialogue(player, pending.deferredDialogueNode());
            }
            return;
        }

        // The granted element comes from the stored prompt; the element argument is only checked
        // for castability above.
        ElementType granted = pending.element();
        CampaignSavedData savedData = CampaignSavedData.get(player.getServer());
        PlayerCampaignData current = savedData.getOrCreatePlayerData(player.getUUID());
        // A player who already has the mastery still gets the data marked dirty and re-synced,
        // while mutateAndSync runs only for a real change.
        if (!current.hasMastery(granted)) {
            savedData.mutateAndSync(player, d -> d.masterElement(granted));
        } else {
            savedData.setDirty();
            savedData.syncToPlayer(player);
        }

        ServerLevel sl = player.serverLevel();
        sl.playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.0F, 1.1F);

        // The siphon uses the boss position and dimension recorded when the prompt was sent, not
        // where the player is now.
        ACTIVE_SIPHONS.add(new ActiveSiphon(pending.dimension(), player.getUUID(), granted, pending.bossOrigin(), pending.deferredDialogueNode()));
    }

    public static void tick(MinecraftServer server) {
        if (server == null || ACTIVE_SIPHONS.isEmpty()) {
            return;
        }

        Iterator<ActiveSiphon> it = ACTIVE_SIPHONS.iterator();
        while (it.hasNext()) {
            ActiveSiphon siphon = it.next();
            ServerPlayer player = server.getPlayerList().getPlayer(siphon.playerId);
            // A siphon whose player went offline, changed dimension or isn't in a server level is
            // dropped without the climax or its deferred dialogue.
            if (player == null || !player.level().dimension().equals(siphon.dimension) || !(player.level() instanceof ServerLevel sl)) {
                it.remove();
                continue;
            }

            siphon.elapsedTicks++;
            float progress = siphon.elapsedTicks / (float) DURATION_TICKS;

            Vec3 dest = player.position().add(0.0D, 1.25D, 0.0D);
            ParticleOptions pMain = mainParticleFor(siphon.element);
            ParticleOptions pAccent = accentParticleFor(siphon.element);

            // On even ticks only, 13 points (i from 0 to 12) run from the boss origin to 1.25
            // above the player's feet. The swirl radius falls to zero at the player end and to
            // half as progress nears 1, while the sine term lifts the middle of the path by up to
            // 0.6.
            if (siphon.elapsedTicks % 2 == 0) {
                int steps = 12;
                for (int i = 0; i <= steps; i++) {
                    double frac = i / (double) steps;
                    double swirlAngle = siphon.elapsedTicks * 0.45D + frac * Math.PI * 3.0D;
                    double swirlRadius = (1.0D - frac) * 0.85D * (1.0D - progress * 0.5D);

                    Vec3 base = siphon.origin.lerp(dest, frac);
                    double sx = base.x + Math.cos(swirlAngle) * swirlRadius;
                    double sy = base.y + Math.sin(frac * Math.PI) * 0.6D;
                    double sz = base.z + Math.sin(swirlAngle) * swirlRadius;

                    sl.sendParticles(pMain, sx, sy, sz, 2, 0.06D, 0.06D, 0.06D, 0.01D);
                    // Accent particles land on i = 0, 3, 6, 9 and 12.
                    if (i % 3 == 0) {
                        sl.sendParticles(pAccent, sx, sy, sz, 1, 0.05D, 0.05D, 0.05D, 0.02D);
                    }
                }
            }

            // Chimes play at ticks 10, 20 and 30 with rising pitch: tick 10 gives 0.9 + 0.25 × 0.6
            // = 1.05, tick 30 gives 1.35; tick 40 is left to the climax sounds.
            if (siphon.elapsedTicks % 10 == 0 && siphon.elapsedTicks < DURATION_TICKS) {
                sl.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.75F, 0.9F + progress * 0.6F);
            }

            if (siphon.elapsedTicks >= DURATION_TICKS) {
                completeSiphonClimax(sl, player, siphon.element, dest, pMain, pAccent);
                if (siphon.deferredDialogueNode != null && !siphon.deferredDialogueNode.isBlank()) {
                    // Nodes prefixed "ending_" are handed to EndingSequenceManager to schedule
                    // instead of opening at once.
                    if (siphon.deferredDialogueNode.startsWith("ending_")) {
                        EndingSequenceManager.scheduleEndingDialogue(player, siphon.deferredDialogueNode);
                    } else {
                        DialogueRegistry.openDialogue(player, siphon.deferredDialogueNode);
                    }
                }
                it.remove();
            }
        }
    }

    /**
     * The title uses an 8-tick fade-in, a 70-tick stay and an 18-tick fade-out, and the same
     * message also goes to chat.
     */
    private static void completeSiphonClimax(ServerLevel sl, ServerPlayer player, ElementType element, Vec3 dest, ParticleOptions pMain, ParticleOptions pAccent) {
        sl.sendParticles(pMain, dest.x, dest.y, dest.z, 36, 0.7D, 0.6D, 0.7D, 0.12D);
        sl.sendParticles(pAccent, dest.x, dest.y, dest.z, 24, 0.8D, 0.7D, 0.8D, 0.10D);
        sl.playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.5F, 0.85F);
        sl.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0F, 1.35F);

        // The element name is resolved to plain text and upper-cased with the root locale, so the
        // casing doesn't depend on the JVM's default locale.
        Component elemUpper = Component.literal(Component.translatable(element.getTranslationKey()).getString().toUpperCase(Locale.ROOT));
        Component artComp = Component.translatable(element.getAbilityTranslationKey(ElementType.AbilitySlot.MASTERY));
        Component title = Component.translatable("mastery.ashes.banner.title", elemUpper)
                .withStyle(new ChatFormatting[]{ChatFormatting.GOLD, ChatFormatting.BOLD});
        Component subtitle = Component.translatable("mastery.ashes.banner.subtitle", artComp)
                .withStyle(ChatFormatting.YELLOW);
        Component chatBanner = Component.translatable("mastery.ashes.banner.chat", elemUpper, artComp)
                .withStyle(new ChatFormatting[]{ChatFormatting.GOLD, ChatFormatting.BOLD});

        player.connection.send(new ClientboundSetTitlesAnimationPacket(8, 70, 18));
        player.connection.send(new ClientboundSetTitleTextPacket(title));
        player.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));
        player.sendSystemMessage(chatBanner);
    }

    /**
     * Any element without its own case falls back to END_ROD; EARTH uses deepslate block
     * particles.
     */
    private static ParticleOptions mainParticleFor(ElementType element) {
        ParticleOptions options;
        switch (element) {
            case FIRE -> options = ParticleTypes.FLAME;
            case WATER -> options = ParticleTypes.SPLASH;
            case EARTH -> options = new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DEEPSLATE.defaultBlockState());
            case AIR -> options = ParticleTypes.CLOUD;
            default -> options = ParticleTypes.END_ROD;
        }

        return options;
    }

    private static ParticleOptions accentParticleFor(ElementType element) {
        SimpleParticleType type;
        switch (element) {
            case FIRE -> type = ParticleTypes.LAVA;
            case WATER -> type = ParticleTypes.BUBBLE_POP;
            case EARTH -> type = ParticleTypes.END_ROD;
            case AIR -> type = ParticleTypes.SWEEP_ATTACK;
            default -> type = ParticleTypes.ELECTRIC_SPARK;
        }

        return type;
    }
}
