/*
 * Runs Orrin, a story NPC who walks down a fixed stairway to a cave chamber and opens dialogues
 * picked from each player's campaign data. A call to startHearthStairDescent arms the walk and
 * records the surface height. Each server tick then moves him through hard-coded waypoints until
 * he arrives. Once he is in the cave, the tick prompts each nearby player who qualifies, once per
 * descent. Right-click interaction picks a dialogue from the player's act and objectives. The
 * guide flags, surface height and waypoint index are written to and read from the entity's save
 * tag.
 */
package com.welrato.trusting.entity.npc;

import com.welrato.trusting.data.CampaignAct;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.dialogue.DialogueRegistry;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Orrin - story NPC. Leads players down the Hearth stairs to the cave chamber
 * and gives the citadel dialogues later in the campaign.
 */
public class OrrinNpc extends AbstractStoryNpc {

    /** Player must be within this squared distance to interact (~4.5 blocks). */
    private static final double INTERACT_RANGE_SQR = 4.5 * 4.5;

    /**
     * True only while tickStairDescent should run each tick; startHearthStairDescent sets it and
     * reaching the last waypoint clears it.
     */
    private boolean guidingDownStairs = false;
    /**
     * Set either when a descent starts with Orrin already deep enough or when the final waypoint
     * is passed; it opens both the chamber prompt and the cave dialogue branch of mobInteract.
     */
    private boolean arrivedInCave = false;
    /**
     * Every waypoint height and "below the surface" test derives from this value; with the default
     * 100 the chamber floor waypoint sits at y 90, Orrin counts as below at y 92 or less, and a
     * player at y 94 or less.
     */
    private int guideSurfaceY = 100;
    /**
     * Index into the six waypoints built in tickStairDescent; a value of 6 or more ends the walk.
     */
    private int guideStep = 0;
    /**
     * Counts ticks since the last waypoint was reached and is reset only there, so once it passes
     * 12 the direct-step fallback runs on every tick until the next waypoint.
     */
    private int stuckTicks = 0;
    /**
     * Players already sent the chamber prompt during the current descent; the return value of add
     * makes the prompt fire at most once per player.
     */
    private final Set<UUID> chamberPromptedPlayers = new HashSet<>();

    public OrrinNpc(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.setCustomName(Component.translatable("entity.ashes.orrin_npc"));
        this.setCustomNameVisible(true);
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BLAZE_ROD));
    }

    /** Walks down the cave stairs to the bottom chamber, unless already below the surface. */
    public void startHearthStairDescent(int surfaceY) {
        // Stored before the early return so the tick and interaction checks use the new surface
        // height even when no walk is needed.
        this.guideSurfaceY = surfaceY;
        // Clearing here lets every player be prompted again after a new descent.
        this.chamberPromptedPlayers.clear();
        // Already 8 or more blocks under the surface, for example Y 91 with surfaceY 100 (91 <=
        // 92), so he is marked as arrived without walking.
        if (this.getY() <= surfaceY - 8.0) {
            this.guidingDownStairs = false;
            this.arrivedInCave = true;
            return;
        }
        this.guidingDownStairs = true;
        this.arrivedInCave = false;
        // A fresh descent always restarts from the top waypoint with a zero stall counter.
        this.guideStep = 0;
        this.stuckTicks = 0;
    }

    @Override
    public void tick() {
        super.tick();
        // All guiding and prompting runs on the server only; the pattern binding supplies the
        // ServerLevel used below.
        if (this.level().isClientSide() || !(this.level() instanceof ServerLevel sl)) return;
        // The server is needed to reach CampaignSavedData for the player checks.
        if (sl.getServer() == null) return;

        if (guidingDownStairs) {
            tickStairDescent(sl);
        }

        // Fixed world-coordinate box around the cave, with exclusive bounds: X from -20 to 30 and
        // Z from -25 to 20; outside it no prompt is ever sent.
        boolean inHearthCaveArea = this.getX() > -20 && this.getX() < 30
                && this.getZ() > -25 && this.getZ() < 20;

        // Players are scanned every fifth game tick, and only once Orrin has arrived or is at
        // least 8 blocks below guideSurfaceY.
        if (inHearthCaveArea && sl.getGameTime() % 5 == 0
                && (this.arrivedInCave || this.getY() <= guideSurfaceY - 8.0)) {
            for (ServerPlayer sp : sl.players()) {
                if (this.distanceToSqr(sp) > INTERACT_RANGE_SQR) continue;
                // The player must also be underground, at least 6 blocks below the surface, so
                // someone standing at the top of the stairs within range is skipped.
                if (sp.getY() > guideSurfaceY - 6.0) continue;

                PlayerCampaignData data = CampaignSavedData.get(sl.getServer())
                        .getOrCreatePlayerData(sp.getUUID());
                // Only prompt prologue players who gathered the hearth supplies and haven't found the cave secret
                if (data.getCurrentAct() != CampaignAct.PROLOGUE
                        || data.isPrologueCompleted()
                        || !data.hasObjective("hearth_crate")
                        || !data.hasObjective("hearth_bread")
                        || !data.hasObjective("hearth_lantern")
                        || data.hasObjective("hearth_cave_secret")
                        || DialogueRegistry.isPlayerInDialogue(sp)) {
                    continue;
                }
                // A player who closes the dialogue is not prompted again until
                // startHearthStairDescent clears the set.
                if (chamberPromptedPlayers.add(sp.getUUID())) {
                    DialogueRegistry.openDialogue(sp, "hearth_cave_orrin");
                }
            }
        }
    }

    /**
     * Steers Orrin toward the current waypoint each tick, advances the index when he is close, and
     * falls back to moving him directly when pathfinding stalls or ends.
     */
    private void tickStairDescent(ServerLevel sl) {
        double sx = 4.5;
        double sz = -15.5;
        // Rebuilt on every call from guideSurfaceY: the stair points drop 1, 4, 7 and 10 blocks
        // while z runs from -15.5 to -4.5, and the last point is the chamber floor.
        Vec3[] waypoints = {
                new Vec3(sx, guideSurfaceY, sz),
                new Vec3(sx, guideSurfaceY - 1, -14),
                new Vec3(sx, guideSurfaceY - 4, -11),
                new Vec3(sx, guideSurfaceY - 7, -8),
                new Vec3(sx, guideSurfaceY - 10, -4.5),
                new Vec3(3.0, guideSurfaceY - 10, 1.5), // bottom chamber center
        };

        // All waypoints are consumed, so the walk ends: navigation stops and body, head and yaw
        // all face 180 degrees.
        if (guideStep >= waypoints.length) {
            guidingDownStairs = false;
            arrivedInCave = true;
            this.getNavigation().stop();
            this.setYRot(180f);
            this.yBodyRot = 180f;
            this.yHeadRot = 180f;
            return;
        }

        Vec3 target = waypoints[guideStep];
        double dx = target.x - this.getX();
        double dy = target.y - this.getY();
        double dz = target.z - this.getZ();
        double distSq = dx * dx + dy * dy + dz * dz;

        // Squared distances are compared, 0.65² = 0.4225, which avoids a square root; the tick
        // that reaches a waypoint only advances the index and does not move him.
        if (distSq <= 0.65 * 0.65) {
            guideStep++;
            stuckTicks = 0;
            return;
        }

        // Particles are spawned on every fourth tick of the entity's own tick count.
        if (this.tickCount % 4 == 0) {
            sl.sendParticles(ParticleTypes.END_ROD,
                    this.getX(), this.getY() + 1.0, this.getZ(),
                    2, 0.15, 0.25, 0.15, 0.01);
        }

        // The path request is issued again every tick toward the current waypoint at speed 0.88.
        this.getNavigation().moveTo(target.x, target.y, target.z, 0.88);

        stuckTicks++;
        // Step directly toward the waypoint when pathing stalls
        if (stuckTicks > 12 || this.getNavigation().isDone()) {
            // dist is above 0.65 here because closer targets already returned, so the division is
            // safe; at 0.18 blocks per tick a waypoint 3 blocks away is reached in about 14 ticks,
            // since (3 - 0.65) / 0.18 ≈ 13.1.
            double dist = Math.sqrt(distSq);
            double stepSpeed = 0.18;
            Vec3 next = this.position().add(
                    dx / dist * stepSpeed,
                    dy / dist * stepSpeed,
                    dz / dist * stepSpeed);
            // Converts the direction to Minecraft yaw, where 0 faces +Z; for example dx = 1, dz =
            // 0 gives atan2(-1, 0) = -90°, which faces +X.
            float yaw = (float) (Math.atan2(-dx, dz) * (180f / Math.PI));
            // Places him straight at the next point, vertical offset included, so he can descend
            // the steps without a working path.
            this.moveTo(next.x, next.y, next.z, yaw, 0f);
            this.yBodyRot = yaw;
            this.yHeadRot = yaw;
        }
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Logic runs only server-side for the main hand; the client and off-hand calls fall
        // through to sidedSuccess at the end.
        if (!level().isClientSide() && hand == InteractionHand.MAIN_HAND) {
            if (player instanceof ServerPlayer serverPlayer && serverPlayer.getServer() != null) {
                // The same 4.5-block reach used for the chamber prompt.
                if (this.distanceToSqr(serverPlayer) > INTERACT_RANGE_SQR) return InteractionResult.PASS;

                PlayerCampaignData data = CampaignSavedData.get(serverPlayer.getServer())
                        .getOrCreatePlayerData(serverPlayer.getUUID());

                // A player who has neither started nor finished the prologue only gets an
                // action-bar hint.
                if (!data.isPrologueStarted() && !data.isPrologueCompleted()) {
                    serverPlayer.displayClientMessage(
                            Component.translatable("message.ashes.prologue_activate_lantern"), true);
                } else if (data.getCurrentAct() != CampaignAct.PROLOGUE || data.isPrologueCompleted()) {
                    // The first matching test wins, so ending states come first and bosses are
                    // tested in a fixed order; a player with both boss_emberwarden and
                    // boss_tidecaller gets the post-water dialogue.
                    if (data.getCurrentAct().isPostStory() || data.hasObjective("ending_reached")) {
                        DialogueRegistry.openDialogue(serverPlayer, "citadel_orrin_epilogue");
                    } else if (data.getCurrentAct() == CampaignAct.ACT4_SKY
                            && data.hasObjective("citadel_post_air_debrief")) {
                        DialogueRegistry.openDialogue(serverPlayer, "citadel_orrin_act4_ready");
                    } else if (data.hasObjective("boss_galewraith")) {
                        DialogueRegistry.openDialogue(serverPlayer, "citadel_orrin_post_air");
                    } else if (data.hasObjective("boss_stonebreaker")) {
                        DialogueRegistry.openDialogue(serverPlayer, "citadel_orrin_post_earth");
                    } else if (data.hasObjective("boss_tidecaller")) {
                        DialogueRegistry.openDialogue(serverPlayer, "citadel_orrin_post_water");
                    } else if (data.hasObjective("boss_emberwarden")) {
                        DialogueRegistry.openDialogue(serverPlayer, "citadel_orrin_post_fire");
                    } else if (!data.hasObjective("citadel_mission1_assigned")) {
                        // Before mission 1 is assigned this dialogue opens; afterwards, with no
                        // boss objective, the idle dialogue does.
                        DialogueRegistry.openDialogue(serverPlayer, "citadel_orrin_mission1");
                    } else {
                        DialogueRegistry.openDialogue(serverPlayer, "citadel_orrin_idle");
                    }
                } else if (data.hasObjective("hearth_crate")
                        && data.hasObjective("hearth_bread")
                        && data.hasObjective("hearth_lantern")) {
                    // After loot gathering — guide objective or ready for the cave chamber.
                    if (!this.arrivedInCave && this.getY() > guideSurfaceY - 8.0
                            && !(serverPlayer.getY() <= guideSurfaceY - 6.0)) {
                        // Shown while Orrin is still near the surface and the player is too; for
                        // surface 100, Orrin at y 95 and a player at y 96 gets this message, but
                        // once either one is deep enough the cave dialogue opens instead.
                        serverPlayer.sendSystemMessage(
                                Component.translatable("message.ashes.orrin_follow_stairs"));
                    } else {
                        DialogueRegistry.openDialogue(serverPlayer, "hearth_cave_orrin");
                    }
                } else {
                    // Reached during the prologue while any of the three hearth supply objectives
                    // is missing.
                    DialogueRegistry.openDialogue(serverPlayer, "hearth_orrin_greet");
                }
                // Any server-side main-hand interaction by a player within range ends here as
                // handled.
                return InteractionResult.SUCCESS;
            }
            // The interacting player is not a ServerPlayer or has no server.
            return InteractionResult.PASS;
        }
        return InteractionResult.sidedSuccess(this.level().isClientSide());
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only these four guide fields are written; the stall counter and the prompted-player set
        // start fresh after loading.
        tag.putBoolean("GuidingDownStairs", guidingDownStairs);
        tag.putBoolean("ArrivedInCave", arrivedInCave);
        tag.putInt("GuideSurfaceY", guideSurfaceY);
        tag.putInt("GuideStep", guideStep);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.guidingDownStairs = tag.getBoolean("GuidingDownStairs");
        this.arrivedInCave = tag.getBoolean("ArrivedInCave");
        // Without the key the default of 100 is kept, while the booleans and the step fall back to
        // false and 0 through the tag getters.
        if (tag.contains("GuideSurfaceY")) {
            this.guideSurfaceY = tag.getInt("GuideSurfaceY");
        }
        this.guideStep = tag.getInt("GuideStep");
    }
}
