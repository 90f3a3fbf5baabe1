/*
 * Runs the mod's elemental bosses inside a live game host and checks what the campaign records
 * once each fight ends. Helpers build each scene. arena lays a stone floor under a fresh campaign,
 * and awaken places a seal pedestal and uses the seal on it. boss finds the single live boss
 * nearby, and fightToDefeat hits it until it dies while capturing what is shown. Tests then read
 * the outcome through data(), openNode() and holds(). The static finaleFought flag is state shared
 * across the class. The finale tests set it so that tidy() clears the world-wide changes a finale
 * leaves behind.
 */
package com.welrato.trusting;

import static com.welrato.trusting.NpcTest.data;
import static com.welrato.trusting.NpcTest.openNode;
import static com.welrato.trusting.NpcTest.setUp;
import static com.welrato.trusting.NpcTest.shown;
import static com.welrato.trusting.NpcTest.ticks;
import static com.welrato.trusting.NpcTest.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrato.trusting.block.BossSealPedestalBlockEntity;
import com.welrato.trusting.data.CampaignAct;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.entity.boss.AbstractElementalBoss;
import com.welrato.trusting.entity.boss.AbstractElementalBoss.BossPhase;
import com.welrato.trusting.entity.boss.CinderBossEntity;
import com.welrato.trusting.entity.boss.EmberwardenEntity;
import com.welrato.trusting.network.C2SDialogueChoicePacket;
import com.welrato.trusting.network.ModNetwork;
import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.world.FloatingIslesDimension;
import com.welrato.trusting.registry.ModItems;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BossTest {

    /** Set by the finale tests: the Crown and the world state go back as the campaign built them. */
    static boolean finaleFought;

    /**
     * Runs NpcTest's cleanup first. Only after a finale test does it go on to undo the world-level
     * state that the Crown fight changed.
     */
    @AfterEach
    void tidy() {
        new NpcTest().tidy();
        if (finaleFought) {
            finaleFought = false;
            // The Orrin defeat lives on the server's saved data rather than on the player's data.
            // Left set, it would carry into every later test.
            CampaignSavedData.get(Game.HOST.player.getServer()).setOrrinDefeated(false);
            // Surviving Crown bosses are removed before the rebuild commands run, so the rebuilt
            // Crown does not end up sharing the hall with leftovers.
            crownBosses().forEach(AbstractElementalBoss::discard);
            type("/ashes rebuild crown_of_sky", "/ashes rebuild hearth_village", "/ashes reset");
        }
    }

    /**
     * Searches the Floating Isles dimension rather than the player's level. The flat box at x
     * 3000, z 0 from y 100 to 200, inflated by 120, covers x 2880–3120, y -20–320 and z -120–120.
     * No alive filter is applied, so bosses that have died but not yet been removed are included.
     */
    static List<AbstractElementalBoss> crownBosses() {
        return Game.HOST.server.getLevel(FloatingIslesDimension.DIMENSION_KEY)
                .getEntitiesOfClass(AbstractElementalBoss.class, new AABB(3000, 100, 0, 3000, 200, 0).inflate(120));
    }

    /** A fresh campaign in the act, the player on a wide stone floor at (x, 100, z). */
    static ServerLevel arena(String act, int x, int z) {
        // The loops lay a 49 by 49 stone square at y 99, since dx and dz each run from -24 to 24
        // inclusive. That puts the floor just under a player standing at y 100.
        ServerLevel level = setUp(act, x, z);
        for (int dx = -24; dx <= 24; dx++) {
            for (int dz = -24; dz <= 24; dz++) {
                level.setBlockAndUpdate(new BlockPos(x + dx, 99, z + dz), Blocks.STONE.defaultBlockState());
            }
        }
        return level;
    }

    /** In the Crown of Sky as the campaign builds it, the final choice made as the player makes it. */
    static void finalChoice(int option) {
        // The flag is set straight after setUp, so tidy() still cleans up if a later step or
        // assertion fails. Bosses are cleared before the rebuild, and the choice packet is sent
        // the way the client sends it. The tick after it lets the server apply the choice.
        setUp("ACT4_SKY", 600, 1400);
        finaleFought = true;
        crownBosses().forEach(AbstractElementalBoss::discard);
        type("/ashes rebuild crown_of_sky", "/ashes tp crown_of_sky");
        type("/ashes dialogue throne_final_choice");
        ModNetwork.sendToServer(new C2SDialogueChoicePacket("throne_final_choice", option));
        ticks(1);
    }

    /** The one boss of the class near the player. */
    static <T extends AbstractElementalBoss> T boss(Class<T> type) {
        // Only living bosses within 48 blocks of the player's box count. A leftover from an
        // earlier test, or a missing spawn, fails the equality check, with the class name as the
        // message.
        List<T> found = Game.HOST.player.serverLevel().getEntitiesOfClass(type, Game.HOST.player.getBoundingBox().inflate(48), AbstractElementalBoss::isAlive);
        assertEquals(1, found.size(), type.getSimpleName());
        return found.get(0);
    }

    /** Awakens the island's pedestal with its seal, as a creative player does; returns what was shown. */
    static List<String> awaken(ServerLevel level, String island, String storyObjective, Supplier<Item> seal) {
        // The pedestal goes four blocks toward negative z from the player's feet, on the same
        // block layer.
        BlockPos pedestal = Game.HOST.player.blockPosition().offset(0, 0, -4);
        level.setBlockAndUpdate(pedestal, ModBlocks.BOSS_SEAL_PEDESTAL.get().defaultBlockState());
        ((BossSealPedestalBlockEntity) level.getBlockEntity(pedestal)).setIslandId(island);
        // The story objective before this boss is marked complete first, so the awakening is tried
        // from a campaign that has reached it.
        data(d -> d.completeObjective(storyObjective));
        // Creative mode is on only for the awakening. fightToDefeat turns it off again before the
        // fight.
        Game.HOST.player.getAbilities().instabuild = true;
        Game.HOST.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(seal.get()));
        return shown(() -> {
            // Uses the held seal on the pedestal's top face at its centre, the same server path a
            // right-click takes. The tick inside shown() lets the spawn and the opening dialogue
            // be captured.
            Game.HOST.player.gameMode.useItemOn(Game.HOST.player, level, Game.HOST.player.getMainHandItem(), InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(pedestal), Direction.UP, pedestal, false));
            ticks(1);
        });
    }

    /** Closes the open dialogue as the player does, then hits the boss until it dies; returns what was shown. */
    static List<String> fightToDefeat(AbstractElementalBoss boss) {
        // The fight runs outside creative, but with the player invulnerable, so the many ticks of
        // boss attacks cannot end it early.
        Game.HOST.player.getAbilities().instabuild = false;
        Game.HOST.player.getAbilities().invulnerable = true;
        return shown(() -> {
            // The pre-fight dialogue is closed first. The 50 ticks give the boss's intro time to
            // pass before any hit is landed, since the first test shows hits are refused during
            // the intro.
            if (Game.HOST.client.screen != null) {
                Game.HOST.client.screen.onClose();
            }
            ticks(50);
            Vec3 stand = Game.HOST.player.position();
            // Allows at most 60 hits, each of max(20, maxHealth / 6); a boss with 300 health takes
            // 50 per hit, so six landed hits kill it. The 45 ticks between hits let phase turns
            // and damage cooldowns pass. At worst that is 2700 ticks.
            for (int i = 0; i < 60 && boss.isAlive(); i++) {
                boss.hurt(Game.HOST.player.damageSources().playerAttack(Game.HOST.player), Math.max(20, boss.getMaxHealth() / 6));
                for (int t = 0; t < 45; t++) {
                    // The player holds its ground: a boss's push could carry it off a floating arena.
                    Game.HOST.player.setPos(stand.x, stand.y, stand.z);
                    ticks(1);
                }
            }
        });
    }

    /**
     * Scans only the main inventory list, so armour being worn or an off-hand item does not count.
     */
    static boolean holds(Supplier<Item> item) {
        return Game.HOST.player.getInventory().items.stream().anyMatch(s -> s.is(item.get()));
    }

    // ---- one test per behaviour ----

    @Test
    void summonedBossIntroducesItselfAndAdvancesPhasesWithoutStoryRewards() {
        arena("ACT1_FIRE", 600, 0);
        // Summoned by command, not by a seal, so the boss is not a story boss and must grant no
        // objective.
        List<String> out = shown(() -> type("/ashes boss emberwarden"));
        EmberwardenEntity boss = boss(EmberwardenEntity.class);
        assertFalse(boss.isStoryBoss());
        assertTrue(out.contains("[title] The Emberwarden"), out.toString());
        assertTrue(boss.getIntroTicks() > 0);
        assertFalse(boss.hurt(Game.HOST.player.damageSources().playerAttack(Game.HOST.player), 10), "invulnerable during the intro");

        Game.HOST.player.getAbilities().invulnerable = true;
        ticks(50);
        // Waits up to 200 further ticks until the boss has picked a target, which is taken as the
        // sign that it has started fighting.
        for (int i = 0; i < 200 && boss.getTarget() == null; i++) {
            ticks(1);
        }
        ticks(1);
        // One hit of 55% of max health, for example 330 of 600, is expected to move the boss into
        // PHASE_2 on the next tick.
        boss.hurt(Game.HOST.player.damageSources().playerAttack(Game.HOST.player), boss.getMaxHealth() * 0.55F);
        ticks(1);
        assertEquals(BossPhase.PHASE_2, boss.getCurrentPhase());
        assertFalse(boss.hurt(Game.HOST.player.damageSources().playerAttack(Game.HOST.player), 5), "invulnerable while the phase turns");

        fightToDefeat(boss);
        assertFalse(boss.isAlive());
        // A command-summoned boss leaves the story untouched even when defeated.
        assertFalse(data().hasObjective("boss_emberwarden"));
    }

    @Test
    void emberwardenAwakenedAtItsSealGivesWaterAndTheCharm() {
        // Each test uses its own x and z, so arenas and spawned structures from different tests do
        // not overlap.
        ServerLevel level = arena("ACT1_FIRE", 600, 200);
        List<String> out = awaken(level, "cinder_reach", "shrine_fire", ModItems.EMBER_SEAL);
        assertEquals("emberwarden_prefight", openNode(), out.toString());
        EmberwardenEntity boss = boss(EmberwardenEntity.class);
        assertTrue(boss.isStoryBoss() && boss.isPreFightDialogueLocked());

        out = fightToDefeat(boss);
        assertTrue(data().hasObjective("boss_emberwarden") && data().hasElement(ElementType.WATER));
        assertEquals(CampaignAct.ACT2_WATER, data().getCurrentAct());
        assertTrue(holds(ModItems.ASH_TRAIL_CHARM));
        assertTrue(out.contains("[screen] BossQteScreen Core Essence Siphon"), out.toString());
        boolean waystone = false;
        // Searches a 41 by 12 by 41 box centred on the arena at (600, 200) for a waystone placed
        // after the fight.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(580, 95, 180), new BlockPos(620, 106, 220))) {
            waystone |= level.getBlockState(p).is(ModBlocks.LANTERN_WAYSTONE.get());
        }
        assertTrue(waystone, "a waystone marks the arena");
    }

    @Test
    void tidecallerAwakenedAtItsSealGivesEarthAndTideWings() {
        ServerLevel level = arena("ACT2_WATER", 600, 400);
        awaken(level, "drowned_mercy", "shrine_water", ModItems.TIDE_SEAL);
        assertEquals("tidecaller_prefight", openNode());

        // Water leads to Earth: beating the Tidecaller grants the earth element and moves the act
        // to ACT2_EARTH.
        fightToDefeat(boss(com.welrato.trusting.entity.boss.TidecallerEntity.class));
        assertTrue(data().hasObjective("boss_tidecaller") && data().hasElement(ElementType.EARTH));
        assertEquals(CampaignAct.ACT2_EARTH, data().getCurrentAct());
        assertTrue(holds(ModItems.TIDE_WINGS));
    }

    @Test
    void stonebreakerAwakenedAtItsSealGivesAirAndStoneArmor() {
        ServerLevel level = arena("ACT2_EARTH", 600, 600);
        awaken(level, "hollowstone", "shrine_earth", ModItems.QUAKE_SEAL);
        assertEquals("stonebreaker_prefight", openNode());

        fightToDefeat(boss(com.welrato.trusting.entity.boss.StonebreakerEntity.class));
        assertTrue(data().hasObjective("boss_stonebreaker") && data().hasElement(ElementType.AIR));
        assertEquals(CampaignAct.ACT3_AIR, data().getCurrentAct());
        assertTrue(holds(ModItems.STONE_HELMET) && holds(ModItems.STONE_BOOTS));
    }

    @Test
    void galewraithAwakenedAtItsSealOpensTheSky() {
        ServerLevel level = arena("ACT3_AIR", 600, 800);
        awaken(level, "windless_heights", "sera_confession_done", ModItems.TEMPEST_SEAL);
        assertEquals("galewraith_intro", openNode());

        fightToDefeat(boss(com.welrato.trusting.entity.boss.GalewraithEntity.class));
        assertTrue(data().hasObjective("boss_galewraith"));
        assertEquals(CampaignAct.ACT4_SKY, data().getCurrentAct());
        assertTrue(holds(ModItems.CLOUD_DASH_CHARM));
    }

    @Test
    void cinderIntroducesHerselfOnceThenFightsTheRebelsToEndingC() {
        // Does the same setup as finalChoice, but inline, so that Cinder's intro can be checked
        // before the choice is made.
        setUp("ACT4_SKY", 600, 1400);
        finaleFought = true;
        crownBosses().forEach(AbstractElementalBoss::discard);
        type("/ashes rebuild crown_of_sky", "/ashes tp crown_of_sky");
        // Clears the intro flag so that the first right-click opens the intro and the second opens
        // nothing.
        data(d -> d.setThroneCinderIntroShown(false));
        CinderBossEntity cinder = boss(CinderBossEntity.class);
        assertTrue(cinder.isMasked());
        assertEquals("throne_cinder_intro", NpcTest.rightClick(cinder, ItemStack.EMPTY));
        assertEquals(null, NpcTest.rightClick(cinder, ItemStack.EMPTY));

        type("/ashes dialogue throne_final_choice");
        // Option 1 sends Cinder into battle as a finale boss, which leads to ending C.
        ModNetwork.sendToServer(new C2SDialogueChoicePacket("throne_final_choice", 1));
        ticks(1);
        assertTrue(cinder.isBattleActive() && cinder.isFinaleStoryBoss());
        fightToDefeat(cinder);
        assertTrue(data().hasElement(ElementType.SKY));
        assertEquals("ending_c", data().getStoryChoice("ending_route"));
    }

    @Test
    void orrinFoughtBesideCinderEndsInB() {
        // Option 0 puts Orrin in the fight as the finale boss, which leads to ending B.
        finalChoice(0);
        var orrin = boss(com.welrato.trusting.entity.boss.OrrinBossEntity.class);
        assertTrue(orrin.isFinaleStoryBoss());
        fightToDefeat(orrin);
        assertEquals("ending_b", data().getStoryChoice("ending_route"));
    }

    @Test
    void bossSigilSummonsARematchThatAwardsBossRushOnly() {
        arena("ACT3_AIR", 800, 400);
        // The inventory is emptied so that the later holds() check proves the rematch itself gave
        // no charm.
        Game.HOST.player.getInventory().items.replaceAll(s -> ItemStack.EMPTY);
        Game.HOST.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.EMBERWARDEN_SIGIL.get()));
        Game.HOST.player.gameMode.useItem(Game.HOST.player, Game.HOST.player.serverLevel(), Game.HOST.player.getMainHandItem(), InteractionHand.MAIN_HAND);
        // Using the sigil consumes it and spawns the boss, tagged as a rematch by the BossRush
        // flag in its persistent data.
        assertTrue(Game.HOST.player.getMainHandItem().isEmpty());
        EmberwardenEntity boss = boss(EmberwardenEntity.class);
        assertTrue(boss.getPersistentData().getBoolean("BossRush"));

        fightToDefeat(boss);
        // The advancement is looked up by its id, ashes:replay_boss_rush.
        var rush = Game.HOST.player.getServer().getAdvancements().get(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("ashes", "replay_boss_rush"));
        assertTrue(Game.HOST.player.getAdvancements().getOrStartProgress(rush).isDone());
        assertFalse(holds(ModItems.ASH_TRAIL_CHARM));
    }

    // ---- the rules beneath them ----

    @Test
    void stasisFreezesTheBossAndOnlyTheVoidGetsThrough() {
        arena("ACT1_FIRE", 800, 0);
        type("/ashes boss tidecaller");
        var boss = boss(com.welrato.trusting.entity.boss.TidecallerEntity.class);
        // Lets the intro pass, so that any damage refused afterwards comes from stasis alone.
        ticks(50);
        boss.beginBossStasis(30);
        assertTrue(boss.isNoAi() && boss.isInBossStasis());
        assertFalse(boss.hurt(Game.HOST.player.damageSources().playerAttack(Game.HOST.player), 10));
        // Out-of-world damage is the one source that stasis still lets through.
        assertTrue(boss.hurt(Game.HOST.player.damageSources().fellOutOfWorld(), 10));
        // After the 30 ticks that stasis was given, the AI and normal damage both return.
        ticks(30);
        assertFalse(boss.isNoAi() || boss.isInBossStasis());
        assertTrue(boss.hurt(Game.HOST.player.damageSources().playerAttack(Game.HOST.player), 10));
        // The boss is removed by hand because it was never defeated; left alive, it would make
        // boss() find two in later tests.
        boss.discard();
    }

    @Test
    void theTidecallersCycloneDashStopsAtItsArenaFloor() {
        arena("ACT1_FIRE", 800, 600);
        type("/ashes boss tidecaller");
        var boss = boss(com.welrato.trusting.entity.boss.TidecallerEntity.class);
        Game.HOST.player.getAbilities().invulnerable = true;
        Vec3 stand = Game.HOST.player.position();
        // From the dash's cast (attack state 3) through its windup and lunge.
        double lowest = 100;
        // Waits up to 900 ticks for the dash windup. From the first tick in that state, it records
        // the boss's lowest y over 40 ticks, even after the state moves on to the lunge. The
        // player is pinned in place so that the dash aims at a fixed point.
        for (int t = 0, dashing = 0; t < 900 && dashing < 40; t++) {
            Game.HOST.player.setPos(stand.x, stand.y, stand.z);
            ticks(1);
            if (dashing > 0 || boss.getAttackState() == AbstractElementalBoss.ATTACK_WINDUP_DASH) {
                dashing++;
                lowest = Math.min(lowest, boss.getY());
            }
        }
        boss.discard();
        assertEquals(100, lowest, 1.0E-6);
    }

    @Test
    void storyBossFallingIntoTheVoidCountsAsDefeated() {
        ServerLevel level = arena("ACT2_WATER", 800, 200);
        awaken(level, "drowned_mercy", "shrine_water", ModItems.TIDE_SEAL);
        var boss = boss(com.welrato.trusting.entity.boss.TidecallerEntity.class);
        // Closes the pre-fight dialogue that awaken opened, then leaves creative and waits out the
        // intro.
        Game.HOST.client.screen.onClose();
        Game.HOST.player.getAbilities().instabuild = false;
        ticks(50);
        List<String> out = shown(() -> {
            // Drops the boss to y 40, well below the arena. Within two ticks it must be removed
            // and count as a defeat, with the objective recorded as if it had been beaten.
            boss.moveTo(boss.getX(), 40, boss.getZ(), 0, 0);
            ticks(2);
        });
        assertTrue(boss.isRemoved());
        assertTrue(out.contains("[chat] §eThe Tidecaller was claimed by the Abyss!"), out.toString());
        assertTrue(data().hasObjective("boss_tidecaller"));
    }

    @Test
    void anAlliedOrrinsGuardsStandWithThePlayer() {
        // Option 1 makes Orrin an ally of the player.
        finalChoice(1);
        var orrin = boss(com.welrato.trusting.entity.boss.OrrinBossEntity.class);
        assertTrue(orrin.isAllied());
        ticks(60);
        // Takes 60% of Orrin's current health, as if Cinder had hit him, to push him into his next
        // phase; his guards are expected to appear then.
        orrin.hurt(Game.HOST.player.damageSources().mobAttack(boss(CinderBossEntity.class)), orrin.getHealth() * 0.6F);
        // Soon after the phase change, before Cinder's attacks can reach the guards.
        ticks(30);
        var guards = Game.HOST.player.serverLevel().getEntitiesOfClass(com.welrato.trusting.entity.npc.LanternGuardNpc.class, orrin.getBoundingBox().inflate(16));
        assertEquals(2, guards.size());
        // Exactly two guards are expected within 16 blocks of Orrin, and none of them may be
        // hostile or aimed at the player.
        assertTrue(guards.stream().noneMatch(g -> g.isHostileMode() || g.getTarget() == Game.HOST.player));
    }
}
