/*
 * Defines one villager entity class that plays several story roles. The role string and an
 * appearance index are held in synced entity data and written to NBT. Setting a role also resets
 * the variant to that role's default and renames the entity from a per-role translation key. A
 * server-side main-hand click reads the player's campaign record, holds back the three prologue
 * roles until the prologue starts, then dispatches on role. Delivery roles check the held item,
 * consume it outside creative, complete an objective and add trust through mutateAndSync, play
 * effects and open dialogue; talk roles only open dialogue.
 */
package com.welrato.trusting.entity.npc;

import com.welrato.trusting.data.CampaignAct;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.dialogue.DialogueRegistry;
import com.welrato.trusting.event.PrologueSequenceManager;
import com.welrato.trusting.registry.ModItems;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Story villager whose name, look and interaction depend on its role.
 */
public class HearthVillagerNpc extends AbstractStoryNpc {
    /**
     * Role IDs are compared as plain strings, both in switches and when read back from NBT. Any
     * other string is accepted but falls to the default branches: a seeded look, the generic name
     * and the elder's talk.
     */
    public static final String ROLE_CRATE_RECEIVER = "CRATE_RECEIVER";
    public static final String ROLE_BREAD_RECEIVER = "BREAD_RECEIVER";
    public static final String ROLE_VILLAGE_ELDER = "VILLAGE_ELDER";
    public static final String ROLE_CITADEL_SCOUT = "CITADEL_SCOUT";
    public static final String ROLE_CITADEL_LAMPLIGHTER = "CITADEL_LAMPLIGHTER";
    public static final String ROLE_CITADEL_REFUGEE = "CITADEL_REFUGEE";
    public static final String ROLE_CITADEL_FORGE_MASTER = "CITADEL_FORGE_MASTER";
    /** Number of appearance variants. */
    public static final int VARIANT_COUNT = 6;

    /**
     * Both keys are registered against this class and given defaults in defineSynchedData, so
     * clients receive the values the server sets.
     */
    private static final EntityDataAccessor<String> DATA_ROLE =
            SynchedEntityData.defineId(HearthVillagerNpc.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> DATA_VARIANT =
            SynchedEntityData.defineId(HearthVillagerNpc.class, EntityDataSerializers.INT);

    public HearthVillagerNpc(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // A freshly built entity acts as the elder with variant 0 until setNpcRole or NBT loading
        // replaces these; defaultVariantForRole would give the elder 2.
        builder.define(DATA_ROLE, ROLE_VILLAGE_ELDER);
        builder.define(DATA_VARIANT, 0);
    }

    /** 0..VARIANT_COUNT-1 texture/appearance index. */
    public int getVariant() {
        // floorMod keeps the result in 0..5 even for a negative stored value. For example, -7
        // reads as 5, where % would give -1.
        return Math.floorMod(entityData.get(DATA_VARIANT), VARIANT_COUNT);
    }

    public void setVariant(int variant) {
        // The value is normalised before it is stored, so 13 is saved as 1.
        entityData.set(DATA_VARIANT, Math.floorMod(variant, VARIANT_COUNT));
    }

    /** Default look for a story role; other roles get a stable seeded spread. */
    public static int defaultVariantForRole(String role, int fallbackSeed) {
        // A null role uses the seed directly, and floorMod brings negative seeds such as UUID hash
        // codes into range too.
        if (role == null) return Math.floorMod(fallbackSeed, VARIANT_COUNT);
        return switch (role) {
            // Story roles get fixed looks; the bread receiver and the refugee share variant 1. Any
            // other string gets floorMod(seed, 6), which is stable for a given seed.
            case ROLE_VILLAGE_ELDER -> 2;
            case ROLE_CRATE_RECEIVER -> 0;
            case ROLE_BREAD_RECEIVER -> 1;
            case ROLE_CITADEL_SCOUT -> 4;
            case ROLE_CITADEL_LAMPLIGHTER -> 5;
            case ROLE_CITADEL_REFUGEE -> 1;
            case ROLE_CITADEL_FORGE_MASTER -> 3;
            default -> Math.floorMod(fallbackSeed, VARIANT_COUNT);
        };
    }

    public String getNpcRole() {
        return entityData.get(DATA_ROLE);
    }

    public void setNpcRole(String role) {
        // Null or blank input falls back to the elder role, so the stored role is never empty.
        String safe = role == null || role.isBlank() ? ROLE_VILLAGE_ELDER : role;
        entityData.set(DATA_ROLE, safe);
        // Changing role overwrites any variant set earlier and seeds unknown roles from the UUID
        // hash. A custom look therefore has to be applied with setVariant after this call.
        entityData.set(DATA_VARIANT, defaultVariantForRole(safe, getUUID().hashCode()));
        // The display name is rebuilt from the role on every call and shown above the entity.
        setCustomName(Component.translatable(translationKeyForRole(safe)));
        setCustomNameVisible(true);
    }

    public static String translationKeyForRole(String role) {
        // The role must not be null, because a switch on a null string throws; setNpcRole never
        // passes null. Unknown roles get the generic hearth villager key.
        return switch (role) {
            case ROLE_CRATE_RECEIVER -> "entity.ashes.villager.crate_receiver";
            case ROLE_BREAD_RECEIVER -> "entity.ashes.villager.bread_receiver";
            case ROLE_CITADEL_SCOUT -> "entity.ashes.villager.citadel_scout";
            case ROLE_CITADEL_LAMPLIGHTER -> "entity.ashes.villager.lamplighter";
            case ROLE_CITADEL_REFUGEE -> "entity.ashes.villager.refugee";
            case ROLE_CITADEL_FORGE_MASTER -> "entity.ashes.villager.forge_master";
            case ROLE_VILLAGE_ELDER -> "entity.ashes.villager.elder";
            default -> "entity.ashes.hearth_villager";
        };
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only the server's main-hand call does any work; the client returns SUCCESS so the hand
        // animates.
        if (level().isClientSide() || hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.sidedSuccess(level().isClientSide());
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }

        var server = serverPlayer.getServer();
        if (server != null) {
            CampaignSavedData savedData = CampaignSavedData.get(server);
            PlayerCampaignData data = savedData.getOrCreatePlayerData(serverPlayer.getUUID());
            // Before the prologue starts, only the crate, bread and elder roles are held back with
            // the lantern hint; citadel roles go ahead whatever the progress.
            if (!data.isPrologueStarted() && !data.isPrologueCompleted()
                    && (getNpcRole().equals(ROLE_CRATE_RECEIVER)
                    || getNpcRole().equals(ROLE_BREAD_RECEIVER)
                    || getNpcRole().equals(ROLE_VILLAGE_ELDER))) {
                serverPlayer.displayClientMessage(
                        net.minecraft.network.chat.Component.translatable("message.ashes.prologue_activate_lantern"), true);
                return InteractionResult.SUCCESS;
            }
            // This is the live stack in the hand, so the shrink calls in the handlers take the
            // item straight from the player.
            ItemStack held = serverPlayer.getItemInHand(hand);

            switch (getNpcRole()) {
                case ROLE_CRATE_RECEIVER -> handleCrateReceiver(serverPlayer, savedData, data, held);
                case ROLE_BREAD_RECEIVER -> handleBreadReceiver(serverPlayer, savedData, data, held);
                case ROLE_VILLAGE_ELDER -> DialogueRegistry.openDialogue(serverPlayer, "hearth_elder_talk");
                case ROLE_CITADEL_SCOUT -> handleCitadelScout(serverPlayer, savedData, data, held);
                // The lamplighter's line depends only on whether citadel_quest_lantern is
                // complete; this class never completes that objective.
                case ROLE_CITADEL_LAMPLIGHTER -> DialogueRegistry.openDialogue(serverPlayer,
                        data.hasObjective("citadel_quest_lantern") ? "citadel_lantern_done" : "citadel_lantern_ask");
                case ROLE_CITADEL_REFUGEE -> handleCitadelRefugee(serverPlayer, savedData, data, held);
                case ROLE_CITADEL_FORGE_MASTER -> DialogueRegistry.openDialogue(serverPlayer, "citadel_forge_master");
                // Roles outside the known set get the elder's talk.
                default -> DialogueRegistry.openDialogue(serverPlayer, "hearth_elder_talk");
            }
            // Any handled server-side click returns SUCCESS, even one that only opened a dialogue.
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    private void handleCrateReceiver(ServerPlayer player, CampaignSavedData savedData,
                                     PlayerCampaignData data, ItemStack held) {
        // The crate is accepted only during the prologue act and only once. After that, or in any
        // other act, the done dialogue repeats.
        if (data.getCurrentAct() == CampaignAct.PROLOGUE && !data.hasObjective("hearth_crate")) {
            if (held.is(ModItems.HEARTH_CRATE_ITEM.get())) {
                // Creative players keep the crate, but the objective and trust are still granted.
                if (!player.isCreative()) held.shrink(1);
                // The objective and +1 trust are applied inside one callback passed to
                // mutateAndSync, so they reach the saved data together.
                savedData.mutateAndSync(player, d -> {
                    d.completeObjective("hearth_crate");
                    d.addTrust(1);
                });
                // Passing a null player makes the sound play for everyone nearby, including the
                // giver.
                level().playSound(null, blockPosition(), SoundEvents.WOOD_PLACE, SoundSource.NEUTRAL, 0.8F, 1.1F);
                DialogueRegistry.openDialogue(player, "hearth_crate_done");
                // This runs after the record change, so it sees the new objective. The bread
                // handler makes the same call, so the check runs after whichever chore is done
                // last.
                PrologueSequenceManager.checkPrologueChoresComplete(player);
            } else {
                DialogueRegistry.openDialogue(player, "hearth_alden_prompt");
            }
        } else {
            DialogueRegistry.openDialogue(player, "hearth_crate_done");
        }
    }

    private void handleBreadReceiver(ServerPlayer player, CampaignSavedData savedData,
                                     PlayerCampaignData data, ItemStack held) {
        // Same shape as the crate handler, except that afterwards it opens the separate
        // hearth_mira_after line.
        if (data.getCurrentAct() == CampaignAct.PROLOGUE && !data.hasObjective("hearth_bread")) {
            if (held.is(ModItems.HEARTH_BREAD.get())) {
                if (!player.isCreative()) held.shrink(1);
                savedData.mutateAndSync(player, d -> {
                    d.completeObjective("hearth_bread");
                    d.addTrust(1);
                });
                // Particles need the server level; five hearts appear 1.8 blocks above the
                // entity's feet.
                if (level() instanceof ServerLevel sl) {
                    sl.sendParticles(net.minecraft.core.particles.ParticleTypes.HEART,
                            getX(), getY() + 1.8, getZ(), 5, 0.3, 0.2, 0.3, 0.02);
                }
                DialogueRegistry.openDialogue(player, "hearth_bread_mira");
                PrologueSequenceManager.checkPrologueChoresComplete(player);
            } else {
                DialogueRegistry.openDialogue(player, "hearth_mira_prompt");
            }
        } else {
            DialogueRegistry.openDialogue(player, "hearth_mira_after");
        }
    }

    private void handleCitadelScout(ServerPlayer player, CampaignSavedData savedData,
                                    PlayerCampaignData data, ItemStack held) {
        // A finished scout quest returns early, so no item is taken a second time.
        if (data.hasObjective("citadel_quest_scout")) {
            DialogueRegistry.openDialogue(player, "citadel_scout_helped");
            return;
        }
        // Bread and the awakened focus both complete the quest, but only bread is consumed; the
        // focus stays in the hand. Trust rises by 2, twice the amount a prologue chore gives.
        if (held.is(ModItems.HEARTH_BREAD.get()) || held.is(ModItems.AWAKENED_FOCUS.get())) {
            if (held.is(ModItems.HEARTH_BREAD.get()) && !player.isCreative()) held.shrink(1);
            savedData.mutateAndSync(player, d -> {
                d.completeObjective("citadel_quest_scout");
                d.addTrust(2);
            });
            if (level() instanceof ServerLevel sl) {
                sl.sendParticles(net.minecraft.core.particles.ParticleTypes.HEART,
                        getX(), getY() + 1.8, getZ(), 8, 0.35, 0.3, 0.35, 0.02);
            }
            level().playSound(null, blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.NEUTRAL, 0.9F, 1.2F);
            DialogueRegistry.openDialogue(player, "citadel_scout_helped");
        } else {
            DialogueRegistry.openDialogue(player, "citadel_scout_ask");
        }
    }

    private void handleCitadelRefugee(ServerPlayer player, CampaignSavedData savedData,
                                      PlayerCampaignData data, ItemStack held) {
        // Same once-only rule as the scout. This quest takes a hearth crate, consumed outside
        // creative, and shows happy-villager particles instead of hearts.
        if (data.hasObjective("citadel_quest_refugee")) {
            DialogueRegistry.openDialogue(player, "citadel_refugee_helped");
            return;
        }
        if (held.is(ModItems.HEARTH_CRATE_ITEM.get())) {
            if (!player.isCreative()) held.shrink(1);
            savedData.mutateAndSync(player, d -> {
                d.completeObjective("citadel_quest_refugee");
                d.addTrust(2);
            });
            if (level() instanceof ServerLevel sl) {
                sl.sendParticles(net.minecraft.core.particles.ParticleTypes.HAPPY_VILLAGER,
                        getX(), getY() + 1.8, getZ(), 8, 0.35, 0.3, 0.35, 0.02);
            }
            level().playSound(null, blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.NEUTRAL, 0.9F, 1.2F);
            DialogueRegistry.openDialogue(player, "citadel_refugee_helped");
        } else {
            DialogueRegistry.openDialogue(player, "citadel_refugee_ask");
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("NpcRole", getNpcRole());
        // The variant is saved after getVariant has normalised it, so it always lies in 0..5.
        tag.putInt("NpcVariant", getVariant());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing key leaves whatever defineSynchedData or earlier calls set.
        if (tag.contains("NpcRole")) {
            setNpcRole(tag.getString("NpcRole"));
        }
        // setNpcRole above resets the variant from the role, so the saved variant must be applied
        // after it, or a custom look would be lost on reload.
        if (tag.contains("NpcVariant")) {
            setVariant(tag.getInt("NpcVariant"));
        }
    }
}
