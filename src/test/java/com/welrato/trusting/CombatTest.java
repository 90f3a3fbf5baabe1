/*
 * Casts each element's four ability slots on the integrated server by sending the packets the
 * client sends, then checks focus, cooldowns, damage, effects, blocks and flight phase. arena
 * builds a floor and clears mobs, campaign resets and unlocks, cast sends one packet and runs its
 * tick, and spawn places a still mob; ClientTest uses these helpers too. Each test picks its own
 * arena spot, spaced 40 blocks apart along x or z, so what one test leaves behind does not reach
 * another. Flight tests end with land so no flight phase outlives them.
 */
package com.welrato.trusting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrato.trusting.client.AerialDescentAudio;
import com.welrato.trusting.client.ClientCampaignState;
import com.welrato.trusting.client.ClientWorldState;
import com.welrato.trusting.client.FireFlightAnimationState;
import com.welrato.trusting.client.gui.CutsceneOverlay;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.data.ElementType.AbilitySlot;
import com.welrato.trusting.data.FireFlightPhase;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.element.ElementAbilityHandler;
import com.welrato.trusting.entity.enemy.AshboundSoldierEntity;
import com.welrato.trusting.entity.projectile.ElementProjectileEntity;
import com.welrato.trusting.network.C2SCastAbilityPacket;
import com.welrato.trusting.network.C2SFlightBoostPacket;
import com.welrato.trusting.network.C2SFlightSonicBoomPacket;
import com.welrato.trusting.network.C2SSelectElementPacket;
import com.welrato.trusting.network.C2SSwitchElementPacket;
import com.welrato.trusting.network.ModNetwork;
import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.registry.ModEntities;
import com.welrato.trusting.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The five elemental kits, cast the way the client sends them. */
class CombatTest {

    /** A clean stone floor at (x, 63, z) with the player standing on it, facing +z. */
    static ServerLevel arena(int x, int z) {
        // Worked: a 29 × 29 square, stone from y 58 to 63 and air from 64 to 75, so the player
        // stands at y 64.
        ServerLevel level = Game.HOST.server.overworld();
        for (int dx = -14; dx <= 14; dx++) {
            for (int dz = -14; dz <= 14; dz++) {
                for (int y = 58; y <= 75; y++) {
                    level.setBlockAndUpdate(new BlockPos(x + dx, y, z + dz),
                            (y <= 63 ? Blocks.STONE : Blocks.AIR).defaultBlockState());
                }
            }
        }
        // Removes every entity but the player within 20 blocks across and from y 40 to 120,
        // including mobs, projectiles and drops.
        level.getEntitiesOfClass(Entity.class, new AABB(x - 20, 40, z - 20, x + 20, 120, z + 20), e -> e != Game.HOST.player)
                .forEach(Entity::discard);
        // Flight off before the move, so the player stands on the new floor.
        Game.HOST.player.getAbilities().flying = false;
        // Yaw 0 faces +z, which tests use when they place foes ahead by raising z.
        Game.HOST.player.teleportTo(level, x + 0.5, 64, z + 0.5, 0f, 0f);
        Game.HOST.player.setDeltaMovement(Vec3.ZERO);
        Game.HOST.player.setHealth(Game.HOST.player.getMaxHealth());
        CutsceneOverlay.dismiss();
        Game.HOST.client.setScreen(null);
        // Two ticks so the rebuilt floor and the move are handled before the test acts.
        Game.ticks(2);
        return level;
    }

    /** Resets the campaign, masters every element and makes the given one active. */
    static PlayerCampaignData campaign(ElementType active) {
        // After unlockall, the active element is unlocked once more to make it active; "/ashes cd"
        // refills focus and clears cooldowns.
        Game.type("/ashes reset", "/ashes unlockall", "/ashes unlock " + active.name().toLowerCase(), "/ashes cd");
        return data();
    }

    static PlayerCampaignData data() {
        return CampaignSavedData.get(Game.HOST.server).getOrCreatePlayerData(Game.HOST.player.getUUID());
    }

    /** Sends the cast and runs the tick that handles it; returns the focus just after the server handled it. */
    static int cast(AbilitySlot slot) {
        // The packet's handling and the focus read below both run in the one tick this method
        // runs.
        ModNetwork.sendToServer(new C2SCastAbilityPacket(slot));
        int[] focus = new int[1];
        // Queued behind the packet, so focus is read right after the cast pays and before later
        // ticks change it.
        Game.HOST.server.execute(() -> focus[0] = data().getFocus());
        Game.HOST.tick();
        return focus[0];
    }

    static AshboundSoldierEntity foe(ServerLevel level, double x, double y, double z) {
        return spawn(ModEntities.ASHBOUND_SOLDIER.get(), level, x, y, z);
    }

    /** A still mob of the type at the spot, let past the story's spawn gate. */
    static <T extends Mob> T spawn(EntityType<T> type, ServerLevel level, double x, double y, double z) {
        T mob = type.create(level);
        mob.moveTo(x, y, z);
        // No AI, so the mob stays where the test's distances expect it.
        mob.setNoAi(true);
        // This flag lets the story's spawn gate pass the mob.
        mob.getPersistentData().putBoolean("AshesBypassSpawnGate", true);
        // addFreshEntity returns false when the level refuses the mob.
        assertTrue(level.addFreshEntity(mob));
        return mob;
    }

    @Test
    void castPacketPaysFocusSetsCooldownAndRefusesARecast() {
        ServerLevel level = arena(3000, 3000);
        PlayerCampaignData data = campaign(ElementType.FIRE);
        // Worked: full focus of 100 minus the primary's cost.
        assertEquals(100 - ElementType.FIRE.getCost(AbilitySlot.PRIMARY), cast(AbilitySlot.PRIMARY));
        assertTrue(data.getCooldown(ElementType.FIRE, AbilitySlot.PRIMARY) > 0);
        // Exactly one projectile near the player: the primary's.
        assertEquals(1, level.getEntitiesOfClass(ElementProjectileEntity.class, Game.HOST.player.getBoundingBox().inflate(4)).size());
        int focus = data.getFocus();
        int mark = Game.mark();
        // The recast falls in the cooldown: the action bar names Flame Burst and focus is
        // unchanged.
        int left = cast(AbilitySlot.PRIMARY);
        assertTrue(Game.since(mark).stream().anyMatch(l -> l.startsWith("[actionbar] ") && l.contains("Flame Burst")),
                Game.since(mark).toString());
        assertEquals(focus, left);
    }

    @Test
    void castRefusesWithoutElementMasteryOrFocusAndChargesNothing() {
        arena(3000, 3040);
        Game.type("/ashes reset");
        int mark = Game.mark();
        // No element is unlocked yet.
        cast(AbilitySlot.PRIMARY);
        Game.type("/ashes unlock water", "/ashes focus 100");
        // Water is unlocked but not mastered, so its mastery slot is refused.
        cast(AbilitySlot.MASTERY);
        Game.type("/ashes focus 0");
        // With focus at 0, the ultimate is refused for its cost of 45.
        cast(AbilitySlot.ULTIMATE);
        List<String> out = Game.since(mark);
        assertTrue(out.contains("[actionbar] No element awakened yet."), out.toString());
        assertTrue(out.contains("[actionbar] Defeat Tidecaller to master Water!"), out.toString());
        assertTrue(out.contains("[actionbar] Not enough Focus (45 needed)."), out.toString());
        PlayerCampaignData data = data();
        // Refused casts set no cooldown.
        assertEquals(0, data.getCooldown(ElementType.WATER, AbilitySlot.MASTERY));
        assertEquals(0, data.getCooldown(ElementType.WATER, AbilitySlot.ULTIMATE));
    }

    /**
     * Refills focus and cooldowns, stands the player in a fresh arena facing +z and casts the slot
     * at a still Dreadknight dz blocks ahead; returns it after the ticks.
     */
    static Mob castAt(int x, int z, AbilitySlot slot, double dz, int ticks) {
        ServerLevel level = arena(x, z);
        Game.type("/ashes cd");
        // The Dreadknight stands dz blocks along +z, straight ahead.
        Mob foe = spawn(ModEntities.ASHBOUND_DREADKNIGHT.get(), level, x + 0.5, 64, z + 0.5 + dz);
        cast(slot);
        Game.ticks(ticks);
        return foe;
    }

    static float damage(Mob mob) {
        // Damage is missing health; spawned mobs start at full health.
        return mob.getMaxHealth() - mob.getHealth();
    }

    @Test
    void fireKitBurnsDashesRingsAndSlams() {
        campaign(ElementType.FIRE);
        ServerLevel level = arena(3000, 3080);
        // A soldier six blocks ahead for the primary.
        AshboundSoldierEntity ahead = foe(level, 3000.5, 64, 3086.5);
        cast(AbilitySlot.PRIMARY);
        Game.ticks(10);
        assertTrue(ahead.getHealth() < ahead.getMaxHealth() && ahead.getRemainingFireTicks() > 0);

        // The utility dash to a foe three blocks ahead does 6 damage and carries the player past z
        // 3082.
        assertEquals(6f, damage(castAt(3040, 3080, AbilitySlot.UTILITY, 3, 1)));
        assertTrue(Game.HOST.player.getZ() > 3082 && ElementAbilityHandler.isEmberInvulnerable(Game.HOST.player.getUUID()));

        // The floor is rebuilt but the same level is used; the barrier is four blocks to the side.
        arena(3000, 3080);
        BlockPos barrier = new BlockPos(3004, 64, 3080);
        level.setBlockAndUpdate(barrier, ModBlocks.ASH_BARRIER.get().defaultBlockState());
        AshboundSoldierEntity near = foe(level, 3000.5, 64, 3084.5);
        Game.type("/ashes cd");
        cast(AbilitySlot.ULTIMATE);
        assertTrue(level.getBlockState(barrier).isAir());
        // The ultimate removes the barrier, does 12 damage to the soldier four blocks ahead and
        // lights fires within five blocks.
        assertEquals(near.getMaxHealth() - 12f, near.getHealth());
        assertTrue(fires(level, 3000, 64, 3080, 5) > 0);

        // The mastery slam lands late: no damage after five ticks, at least 20 after 15 more.
        Mob slammed = castAt(3080, 3080, AbilitySlot.MASTERY, 3, 5);
        assertEquals(0f, damage(slammed));
        Game.ticks(15);
        assertTrue(damage(slammed) >= 20f);
    }

    @Test
    void waterKitSoaksHealsWavesAndSwirls() {
        PlayerCampaignData data = campaign(ElementType.WATER);
        assertTrue(damage(castAt(3000, 3120, AbilitySlot.PRIMARY, 6, 10)) > 0);
        ServerLevel level = arena(3000, 3120);
        AshboundSoldierEntity near = foe(level, 3002.5, 64, 3122.5);
        // Worked: health 8 becomes 14, so the utility heals 6.
        Game.HOST.player.setHealth(8f);
        Game.type("/ashes cd");
        cast(AbilitySlot.UTILITY);
        assertEquals(14f, Game.HOST.player.getHealth());
        assertTrue(Game.HOST.player.hasEffect(MobEffects.REGENERATION));
        // The utility also wets the nearby foe until a later game time.
        assertTrue(near.getPersistentData().getLong("ashes:wet_until") > level.getGameTime());

        // The wave needs time to reach a foe ten blocks away: no damage after one tick, some after
        // 18 more.
        Mob waved = castAt(3040, 3120, AbilitySlot.ULTIMATE, 10, 1);
        assertEquals(0f, damage(waved));
        Game.ticks(18);
        assertTrue(damage(waved) > 0);

        Mob swirled = castAt(3080, 3120, AbilitySlot.MASTERY, 5.5, 10);
        float early = damage(swirled);
        Game.ticks(50);
        // The swirl keeps hurting: damage after 60 ticks is more than three times the damage after
        // 10.
        assertTrue(early > 0 && damage(swirled) > 3 * early, early + " then " + damage(swirled));
    }

    @Test
    void earthKitHurlsWallsSlamsAndRuptures() {
        campaign(ElementType.EARTH);
        assertTrue(damage(castAt(3000, 3160, AbilitySlot.PRIMARY, 6, 10)) >= 10f);
        ServerLevel level = arena(3000, 3160);
        Game.type("/ashes cd");
        cast(AbilitySlot.UTILITY);
        // The wall spans x 2999 to 3001 at z 3162, two blocks ahead and one above the standing
        // level.
        for (int lateral = -1; lateral <= 1; lateral++) {
            assertTrue(level.getBlockState(new BlockPos(3000 + lateral, 65, 3162)).is(ModBlocks.TEMP_EARTH_WALL.get()));
        }
        // This foe stands to the side and behind the player.
        AshboundSoldierEntity foe = foe(level, 3004.5, 64, 3157.5);
        Game.type("/ashes cd");
        cast(AbilitySlot.ULTIMATE);
        // The ultimate does 15 damage and slows with amplifier 3.
        assertEquals(foe.getMaxHealth() - 15f, foe.getHealth());
        assertEquals(3, foe.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertTrue(damage(castAt(3040, 3160, AbilitySlot.MASTERY, 4, 10)) >= 20f);
    }

    @Test
    void debrisFromABrokenBlockLeavesTheChestAboveIt() {
        ServerLevel level = arena(3000, 3720);
        BlockPos ground = new BlockPos(3003, 63, 3720);
        level.setBlockAndUpdate(ground.above(), Blocks.CHEST.defaultBlockState());
        // Breaks the floor block under the chest with debris pushed upward.
        assertTrue(ElementAbilityHandler.safelyBreakWithDebris(level, ground, Game.HOST.player, 8f, false, true, new Vec3(0, 0.6, 0)));
        // The chest above the broken block stays.
        assertTrue(level.getBlockState(ground.above()).is(Blocks.CHEST));
    }

    @Test
    void airKitCutsDashesSpinsAndAscends() {
        campaign(ElementType.AIR);
        assertTrue(damage(castAt(3000, 3200, AbilitySlot.PRIMARY, 6, 10)) > 0);
        arena(3000, 3200);
        Game.type("/ashes cd");
        // Pitch -90 faces straight up.
        Game.HOST.player.setXRot(-90f);
        cast(AbilitySlot.UTILITY);
        // The utility gives slow falling and fall immunity, and lifts the player above y 70 within
        // 12 ticks.
        assertTrue(Game.HOST.player.hasEffect(MobEffects.SLOW_FALLING) && ElementAbilityHandler.isFallImmune(Game.HOST.player.getUUID()));
        Game.ticks(12);
        assertTrue(Game.HOST.player.getY() > 70);
        assertTrue(damage(castAt(3040, 3200, AbilitySlot.ULTIMATE, 6, 40)) > 0);
        assertTrue(damage(castAt(3080, 3200, AbilitySlot.MASTERY, 3, 10)) > 0);
        // After the mastery the player is still above y 65.
        assertTrue(Game.HOST.player.getY() > 65);
    }

    @Test
    void skyKitLancesHaloCollapseAndJudgment() {
        campaign(ElementType.SKY);
        ServerLevel level = arena(3000, 3240);
        var knight = spawn(ModEntities.ASHBOUND_DREADKNIGHT.get(), level, 3000.5, 64, 3246.5);
        // Two lances hit within 22 ticks for 14 damage; by six ticks later the total is 31.
        cast(AbilitySlot.PRIMARY);
        Game.ticks(22);
        float twoLances = knight.getMaxHealth() - knight.getHealth();
        Game.ticks(6);
        assertEquals(14f, twoLances);
        assertEquals(knight.getMaxHealth() - 31f, knight.getHealth());

        assertTrue(damage(castAt(3040, 3240, AbilitySlot.UTILITY, 2.5, 30)) > 0);
        assertTrue(damage(castAt(3080, 3240, AbilitySlot.ULTIMATE, 6, 60)) >= 10f);
        level = arena(3120, 3240);
        Game.type("/ashes cd");
        Mob foe = spawn(ModEntities.ASHBOUND_DREADKNIGHT.get(), level, 3120.5, 64, 3250.5);
        // A pitch of 9 degrees faces slightly down.
        Game.HOST.player.setXRot(9f);
        cast(AbilitySlot.MASTERY);
        // The mastery's first flash colour, compared as an exact packed RGB int.
        assertEquals(0x523B88, ClientCampaignState.getScreenFlashColor());
        Game.ticks(30);
        assertTrue(ClientWorldState.eclipseIntensity() > 0);
        // The judgment is delayed: no damage after 30 ticks, at least 24 after 10 more, with a
        // second flash colour.
        assertEquals(foe.getMaxHealth(), foe.getHealth());
        Game.ticks(10);
        assertTrue(foe.getHealth() <= foe.getMaxHealth() - 24f);
        assertEquals(0xFFF7D0, ClientCampaignState.getScreenFlashColor());
    }

    @Test
    void wetFoeHitByFireVaporizesAndRefundsFocus() {
        ServerLevel level = arena(3000, 3280);
        PlayerCampaignData data = campaign(ElementType.WATER);
        AshboundSoldierEntity foe = foe(level, 3000.5, 64, 3286.5);
        // Water's primary wets the foe six blocks ahead.
        cast(AbilitySlot.PRIMARY);
        Game.ticks(8);
        assertTrue(foe.getPersistentData().contains("ashes:wet_until"));
        // Switches straight to fire without a cycle.
        ModNetwork.sendToServer(new C2SSelectElementPacket(ElementType.FIRE));
        Game.HOST.tick();
        assertEquals(ElementType.FIRE, data.getActiveElement());
        int mark = Game.mark();
        cast(AbilitySlot.PRIMARY);
        int focusAfterCast = data.getFocus();
        Game.ticks(8);
        // Fire on the wet foe sets off the vaporize reaction and refunds 10 focus.
        assertTrue(Game.since(mark).contains("[actionbar] RESONANCE: VAPORIZE! 1.5x Steam (+10 Focus)"), Game.since(mark).toString());
        assertTrue(data.getFocus() >= focusAfterCast + 10);
        // The reaction clears both the wet and the burning marks.
        assertFalse(foe.getPersistentData().contains("ashes:wet_until") || foe.getPersistentData().contains("ashes:burning_until"));
    }

    @Test
    void cleansingTideHardensLavaAndPutsOutFire() {
        ServerLevel level = arena(3000, 3600);
        campaign(ElementType.WATER);
        // Lava sits in the floor two blocks to the side, and fire stands three blocks ahead.
        BlockPos lava = new BlockPos(3002, 63, 3600);
        BlockPos fire = new BlockPos(3000, 64, 3603);
        level.setBlockAndUpdate(lava, Blocks.LAVA.defaultBlockState());
        level.setBlockAndUpdate(fire, Blocks.FIRE.defaultBlockState());
        cast(AbilitySlot.UTILITY);
        // The cleansing tide turns the lava to obsidian and puts out the fire.
        assertTrue(level.getBlockState(lava).is(Blocks.OBSIDIAN));
        assertTrue(level.getBlockState(fire).isAir());
    }

    /**
     * Counts fire blocks at one y in a (2r + 1) × (2r + 1) square.
     */
    static int fires(ServerLevel level, int x, int y, int z, int r) {
        int n = 0;
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                n += level.getBlockState(new BlockPos(x + dx, y, z + dz)).is(Blocks.FIRE) ? 1 : 0;
            }
        }
        return n;
    }

    /** Stops flying and waits out any descent and landing, so no flight phase outlives the test. */
    static void land() {
        Game.HOST.player.getAbilities().flying = false;
        // Up to 200 ticks, until the phase is IDLE and the player is on the ground.
        for (int i = 0; i < 200 && (phase() != FireFlightPhase.IDLE.ordinal() || !Game.HOST.player.onGround()); i++) {
            Game.ticks(1);
        }
        assertEquals(FireFlightPhase.IDLE.ordinal(), phase());
    }

    static int phase() {
        return Game.HOST.player.getPersistentData().getInt("AshesFireFlightPhase");
    }

    @Test
    void fireMasteryGrantsFlightWhoseThrusterDrainsToAForcedLockout() {
        arena(3000, 3320);
        campaign(ElementType.FIRE);
        Game.ticks(1);
        // Fire mastery gives the ability to fly.
        assertTrue(Game.HOST.player.getAbilities().mayfly);
        Game.HOST.player.getAbilities().flying = true;
        Game.ticks(1);
        assertEquals(FireFlightPhase.FLIGHT.ordinal(), phase());
        // Take-off starts the FLIGHT phase with an upward speed above 0.5.
        assertTrue(Game.HOST.player.getDeltaMovement().y > 0.5);
        // The boost stays on until a false packet, draining the thruster.
        ModNetwork.sendToServer(new C2SFlightBoostPacket(true));
        Game.ticks(100);
        float gauge = Game.HOST.player.getPersistentData().getFloat("AshesFireThruster");
        assertTrue(gauge > 0 && gauge < 50, "gauge " + gauge);
        // The client's thruster value matches the server's gauge as an integer.
        assertEquals((int) gauge, (int) FireFlightAnimationState.thruster());
        Game.ticks(70);
        // Seventy more ticks empty the gauge: flight is forced off and turning it back on is
        // refused.
        assertFalse(Game.HOST.player.getAbilities().flying);
        Game.HOST.player.getAbilities().flying = true;
        Game.ticks(1);
        assertFalse(Game.HOST.player.getAbilities().flying);
        ModNetwork.sendToServer(new C2SFlightBoostPacket(false));
        // With the boost off, 40 ticks are enough for flight to be allowed again.
        Game.ticks(40);
        Game.HOST.player.getAbilities().flying = true;
        Game.ticks(1);
        assertTrue(Game.HOST.player.getAbilities().flying);
        land();
    }

    @Test
    void leavingFlightHighUpEndsInASuperheroLandingThatBurnsNearbyMonsters() {
        ServerLevel level = arena(3000, 3360);
        campaign(ElementType.FIRE);
        AshboundSoldierEntity foe = foe(level, 3002.5, 64, 3360.5);
        // Worked: at y 70, six blocks up, stopping flight goes straight to IDLE.
        Game.HOST.player.teleportTo(level, 3000.5, 70, 3360.5, 0f, 0f);
        Game.HOST.player.getAbilities().flying = true;
        Game.ticks(2);
        Game.HOST.player.getAbilities().flying = false;
        Game.ticks(1);
        assertEquals(FireFlightPhase.IDLE.ordinal(), phase());
        // At y 80, sixteen blocks up, stopping flight starts the superhero descent.
        Game.HOST.player.teleportTo(level, 3000.5, 80, 3360.5, 0f, 0f);
        Game.HOST.player.getAbilities().flying = true;
        Game.ticks(2);
        Game.HOST.player.getAbilities().flying = false;
        Game.ticks(1);
        assertEquals(FireFlightPhase.SUPERHERO_DESCENT.ordinal(), phase());
        // Waits up to 60 ticks for the descent to turn into the landing.
        for (int i = 0; i < 60 && phase() == FireFlightPhase.SUPERHERO_DESCENT.ordinal(); i++) {
            Game.ticks(1);
        }
        assertEquals(FireFlightPhase.SUPERHERO_LANDING.ordinal(), phase());
        // The landing gives fire resistance, burns the foe two blocks away and lights fire nearby.
        assertTrue(Game.HOST.player.hasEffect(MobEffects.FIRE_RESISTANCE));
        assertTrue(foe.getHealth() < foe.getMaxHealth() && foe.getRemainingFireTicks() > 0);
        assertTrue(fires(level, 3000, 64, 3360, 3) > 0);
        Game.ticks(20);
        // Twenty ticks later the phase is IDLE again.
        assertEquals(FireFlightPhase.IDLE.ordinal(), phase());
    }

    @Test
    void infernoRingCastInFireFlightDivesToTheFloorAndBurstsThere() {
        ServerLevel level = arena(3000, 3640);
        campaign(ElementType.FIRE);
        AshboundSoldierEntity foe = foe(level, 3002.5, 64, 3640.5);
        // Eight blocks above the standing height, in flight.
        Game.HOST.player.teleportTo(level, 3000.5, 72, 3640.5, 0f, 0f);
        Game.HOST.player.getAbilities().flying = true;
        Game.ticks(2);
        cast(AbilitySlot.ULTIMATE);
        // Waits up to 30 ticks for the ring to hurt the foe.
        for (int i = 0; i < 30 && damage(foe) == 0; i++) {
            Game.ticks(1);
        }
        // The dive ends on the floor at y 64, where the ring bursts.
        assertEquals(64, Game.HOST.player.getY(), 0.01);
        assertTrue(damage(foe) > 0 && foe.getRemainingFireTicks() > 0);
        land();
    }

    @Test
    void anAirborneTectonicRuptureSlamsDownAndItsDescentLoopFadesOnLanding() {
        ServerLevel level = arena(3000, 3680);
        campaign(ElementType.EARTH);
        Game.HOST.player.teleportTo(level, 3000.5, 70, 3680.5, 0f, 0f);
        Game.ticks(1);
        // Cast six blocks up, the mastery starts the aerial descent loop.
        cast(AbilitySlot.MASTERY);
        Game.ticks(2);
        assertTrue(AerialDescentAudio.isActive());
        Game.ticks(30);
        // Thirty ticks later the player is down and the loop has stopped.
        assertTrue(Game.HOST.player.onGround());
        assertFalse(AerialDescentAudio.isActive());
    }

    @Test
    void sustainedBoostOnTheClientSendsTheSonicBoomToTheServer() {
        ServerLevel level = arena(3000, 3400);
        campaign(ElementType.FIRE);
        Game.HOST.player.teleportTo(level, 3000.5, 70, 3400.5, 0f, 0f);
        Game.HOST.player.getAbilities().flying = true;
        var client = Game.HOST.client;
        client.player.getAbilities().flying = true;
        // Waits up to 100 ticks for the sonic cooldown left by earlier tests to clear on the
        // client.
        for (int i = 0; i < 100 && FireFlightAnimationState.sonicCooldownTicks() > 0; i++) {
            Game.ticks(1);
        }
        // Sprint and forward are held on the client player, which sends the boom.
        client.options.keySprint.setDown(true);
        client.options.keyUp.setDown(true);
        try {
            Game.ticks(40);
        } finally {
            client.options.keySprint.setDown(false);
            client.options.keyUp.setDown(false);
            client.player.getAbilities().flying = false;
        }
        assertTrue(FireFlightAnimationState.sonicCooldownTicks() > 0);
        // The server has started a sonic cooldown above 90.
        assertTrue(Game.HOST.player.getPersistentData().getInt("AshesFireSonicCooldown") > 90);
        land();
        // After landing and 100 ticks the cooldown has run out; a boom packet sent while not
        // flying does not start it again.
        Game.ticks(100);
        ModNetwork.sendToServer(new C2SFlightSonicBoomPacket());
        Game.HOST.tick();
        assertEquals(0, Game.HOST.player.getPersistentData().getInt("AshesFireSonicCooldown"));
    }

    /** A melee hit once the foe's hurt cooldown has run out. */
    static void hit(AshboundSoldierEntity foe) {
        // Clears the hurt cooldown so back-to-back hits all land.
        foe.invulnerableTime = 0;
        Game.HOST.player.attack(foe);
    }

    @Test
    void bladesApplyTheirElementOnHit() {
        ServerLevel level = arena(3000, 3440);
        campaign(ElementType.FIRE);
        AshboundSoldierEntity foe = foe(level, 3000.5, 64, 3441.5);
        Game.HOST.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CINDER_BLADE.get()));
        hit(foe);
        // The cinder blade sets fire for at least 80 ticks.
        assertTrue(foe.getRemainingFireTicks() >= 80);
        Game.HOST.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TIDECREST_BLADE.get()));
        Game.HOST.player.setHealth(10f);
        hit(foe);
        // Worked: the tidecrest slows with amplifier 1 and heals 1.5, health going from 10 to
        // 11.5.
        assertEquals(1, foe.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertEquals(11.5f, Game.HOST.player.getHealth());
        Game.HOST.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.QUAKE_CLEAVER.get()));
        hit(foe);
        // The cleaver weakens and knocks the foe along +z, away from the player.
        assertTrue(foe.hasEffect(MobEffects.WEAKNESS) && foe.getDeltaMovement().z > 0);
        Game.HOST.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GALE_EDGE.get()));
        hit(foe);
        assertTrue(Game.HOST.player.hasEffect(MobEffects.MOVEMENT_SPEED));
        Game.HOST.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.AWAKENED_BLADE.get()));
        hit(foe);
        assertTrue(Game.HOST.player.hasEffect(MobEffects.DAMAGE_RESISTANCE));
        Game.HOST.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void switchingRightAfterACastDiscountsOnlyThePaidNextCast() {
        arena(3000, 3480);
        PlayerCampaignData data = campaign(ElementType.FIRE);
        cast(AbilitySlot.PRIMARY);
        // Switching forward goes from fire to water and, right after a cast, starts the flow
        // state.
        ModNetwork.sendToServer(new C2SSwitchElementPacket(true));
        Game.HOST.tick();
        assertEquals(ElementType.WATER, data.getActiveElement());
        assertTrue(data.isFlowStateActive());
        int focus = data.getFocus();
        // With focus 1 the ultimate is refused, and the flow state is kept for the next cast that
        // is paid.
        data.setFocus(1);
        cast(AbilitySlot.ULTIMATE);
        assertTrue(data.isFlowStateActive());
        data.setFocus(focus);
        // Worked: the discounted cast costs 0.8 of water's ultimate cost, rounded.
        assertEquals(focus - Math.round(ElementType.WATER.getCost(AbilitySlot.ULTIMATE) * 0.8f), cast(AbilitySlot.ULTIMATE));
        assertFalse(data.isFlowStateActive());
        Game.type("/ashes cd");
        // With flow state spent, the next cast pays full price.
        assertEquals(100 - ElementType.WATER.getCost(AbilitySlot.PRIMARY), cast(AbilitySlot.PRIMARY));
    }

    @Test
    void fireUnderwaterIsChargedButOnlyTheDashStillWorks() {
        ServerLevel level = arena(3000, 3520);
        // Water fills a 7 × 7 area from y 64 to 66 around the player.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                for (int y = 64; y <= 66; y++) {
                    level.setBlockAndUpdate(new BlockPos(3000 + dx, y, 3520 + dz), Blocks.WATER.defaultBlockState());
                }
            }
        }
        PlayerCampaignData data = campaign(ElementType.FIRE);
        AshboundSoldierEntity foe = foe(level, 3002.5, 64, 3520.5);
        // Sent without its own tick; the tick in cast handles both packets, so the returned focus
        // counts both costs.
        ModNetwork.sendToServer(new C2SCastAbilityPacket(AbilitySlot.PRIMARY));
        int focus = cast(AbilitySlot.ULTIMATE);
        // Under water no projectile appears and the foe is unhurt, yet both casts are charged and
        // go on cooldown.
        assertTrue(level.getEntitiesOfClass(ElementProjectileEntity.class, Game.HOST.player.getBoundingBox().inflate(4)).isEmpty());
        assertEquals(foe.getMaxHealth(), foe.getHealth());
        assertEquals(100 - ElementType.FIRE.getCost(AbilitySlot.PRIMARY) - ElementType.FIRE.getCost(AbilitySlot.ULTIMATE), focus);
        assertTrue(data.getCooldown(ElementType.FIRE, AbilitySlot.ULTIMATE) > 0);
        cast(AbilitySlot.UTILITY);
        Game.ticks(1);
        // The dash still carries the player along +z.
        assertTrue(Game.HOST.player.getZ() > 3521);
    }

    @Test
    void anOrbitingHaloRelaunchesFreeDuringItsCooldown() {
        ServerLevel level = arena(3000, 3560);
        PlayerCampaignData data = campaign(ElementType.SKY);
        cast(AbilitySlot.UTILITY);
        int focus = data.getFocus();
        // During the halo's cooldown a recast while it orbits costs nothing.
        assertEquals(focus, cast(AbilitySlot.UTILITY));
        Game.ticks(8);
        Mob foe = spawn(ModEntities.ASHBOUND_DREADKNIGHT.get(), level, 3000.5, 64, 3566.5);
        int mark = Game.mark();
        cast(AbilitySlot.UTILITY);
        Game.ticks(10);
        // The relaunch shows no cooldown message, costs no focus and hurts the Dreadknight ahead.
        assertFalse(Game.since(mark).stream().anyMatch(l -> l.contains("cooling down")), Game.since(mark).toString());
        assertTrue(data.getFocus() >= focus);
        assertTrue(foe.getHealth() < foe.getMaxHealth());
    }
}
