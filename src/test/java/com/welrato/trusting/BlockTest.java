/*
 * Drives each mod block through the server's real interaction paths on the in-process game host.
 * It checks printed output, block state and campaign data. place sets a block two blocks toward +z
 * of the given column at height 64. rightClick routes through the player's gameMode.useItemOn,
 * ticks once and returns the lines printed since a mark. Each test uses its own arena from
 * CombatTest.arena, spaced 40 apart in z, and most begin with /ashes reset. All tests share the
 * single Game.HOST player, so held items, effects and spawned bosses are cleared where later tests
 * would see them.
 */
package com.welrato.trusting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrato.trusting.block.BossSealPedestalBlock;
import com.welrato.trusting.block.MemoryShrineBlockEntity;
import com.welrato.trusting.block.UnlitLanternBlock;
import com.welrato.trusting.block.WaterGateSwitchBlock;
import com.welrato.trusting.data.CampaignAct;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.data.ElementType.AbilitySlot;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.entity.boss.EmberwardenEntity;
import com.welrato.trusting.network.C2SCloseDialoguePacket;
import com.welrato.trusting.network.ModNetwork;
import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Every mod block used the way the game uses it: right-clicks, hits, breaking and ticks. */
class BlockTest {

    /** Places the block one step ahead of the player in a fresh arena. */
    static BlockPos place(ServerLevel level, int x, int z, Block block) {
        // Worked example: place(level, 3100, 3000, block) sets (3100, 64, 3002). Tests pass x
        // offsets such as 3102 or 3104 to put several blocks side by side in one arena.
        BlockPos pos = new BlockPos(x, 64, z + 2);
        // setBlockAndUpdate also creates the block entity for blocks that have one. The shrine
        // test relies on this when it casts the result of getBlockEntity to
        // MemoryShrineBlockEntity.
        level.setBlockAndUpdate(pos, block.defaultBlockState());
        return pos;
    }

    /** The player right-clicks the block holding the stack; returns what was printed. */
    static List<String> rightClick(ServerLevel level, BlockPos pos, ItemStack held) {
        // Putting the stack in the main hand first lets a test read the hand afterwards to see
        // whether the item was used up, for example the pedestal leaving a count of 1 or an empty
        // hand.
        Game.HOST.player.setItemInHand(InteractionHand.MAIN_HAND, held);
        // The mark is taken before the click, so the returned lines hold only what this
        // interaction and the following tick printed.
        int mark = Game.mark();
        // Hits the top face at the block's centre, as a player looking down at it would, so the
        // full use path runs through the game mode.
        Game.HOST.player.gameMode.useItemOn(Game.HOST.player, level, held, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5), Direction.UP, pos, false));
        // One tick lets queued work and sent packets take effect before the output is collected.
        Game.HOST.tick();
        return Game.since(mark);
    }

    static PlayerCampaignData data() {
        // Reuses CombatTest's accessor for the host player's campaign data.
        return CombatTest.data();
    }

    static void closeDialogue() {
        // Both halves are needed: the packet tells the server the dialogue closed, setScreen(null)
        // clears the client view, and the tick lets the packet be processed before the next step.
        ModNetwork.sendToServer(new C2SCloseDialoguePacket());
        Game.HOST.client.setScreen(null);
        Game.HOST.tick();
    }

    @Test
    void pedestalRefusesWithAChecklistThenTakesTheSealAndWakesTheBoss() {
        ServerLevel level = CombatTest.arena(3100, 3000);
        Game.type("/ashes reset");
        BlockPos pedestal = place(level, 3100, 3000, ModBlocks.BOSS_SEAL_PEDESTAL.get());
        // Right after a reset, the seal is refused. The first printed line names the locked Ember
        // Seal, the hand keeps its single seal, and the pedestal stays LIT.
        List<String> out = rightClick(level, pedestal, new ItemStack(ModItems.EMBER_SEAL.get()));
        assertTrue(out.get(0).contains("Boss Seal Locked (Ember Seal)"), out.toString());
        assertEquals(1, Game.HOST.player.getMainHandItem().getCount());
        assertTrue(level.getBlockState(pedestal).getValue(BossSealPedestalBlock.LIT));

        // The second attempt follows unlockall and a shrine resonance whose dialogue is waited out
        // and closed, which meets the pedestal's checklist.
        Game.type("/ashes unlockall");
        rightClick(level, place(level, 3102, 3000, ModBlocks.MEMORY_SHRINE.get()), ItemStack.EMPTY);
        // 135 ticks covers the delay before the shrine's dialogue screen opens; the shrine test
        // checks the same window.
        Game.ticks(135);
        closeDialogue();
        out = rightClick(level, pedestal, new ItemStack(ModItems.EMBER_SEAL.get()));
        assertTrue(out.contains("[screen] DialogueScreen The Emberwarden"), out.toString());
        // Acceptance consumes the seal, turns LIT off, opens the Emberwarden dialogue and spawns
        // exactly one boss within 10 blocks of the pedestal.
        assertTrue(Game.HOST.player.getMainHandItem().isEmpty());
        assertFalse(level.getBlockState(pedestal).getValue(BossSealPedestalBlock.LIT));
        List<EmberwardenEntity> bosses = level.getEntitiesOfClass(EmberwardenEntity.class, new AABB(pedestal).inflate(10));
        assertEquals(1, bosses.size());
        closeDialogue();
        out = rightClick(level, pedestal, new ItemStack(ModItems.EMBER_SEAL.get()));
        // A third attempt is refused with the already-awakened message, and the seal stays in the
        // hand.
        assertTrue(out.get(0).endsWith("is already awakened!"), out.toString());
        assertEquals(1, Game.HOST.player.getMainHandItem().getCount());
        // Removing the boss and emptying the hand keeps them from affecting later tests on the
        // shared host.
        bosses.forEach(b -> b.discard());
        Game.HOST.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void memoryShrineAwakensItsOwnElementOnceAndThePrisonCellOnlyTalks() {
        ServerLevel level = CombatTest.arena(3100, 3040);
        Game.type("/ashes reset");
        BlockPos shrine = place(level, 3100, 3040, ModBlocks.MEMORY_SHRINE.get());
        ((MemoryShrineBlockEntity) level.getBlockEntity(shrine)).setShrineId("shrine_water");
        List<String> out = rightClick(level, shrine, ItemStack.EMPTY);
        // First resonance of shrine_water prints exactly one chat line, makes Water active,
        // records the objective, sets focus to 100 and raises trust from 0 to 1.
        assertEquals(List.of("[chat] Memory Shrine resonated [shrine_water] \u2014 Water awakened!"), out);
        PlayerCampaignData data = data();
        assertEquals(ElementType.WATER, data.getActiveElement());
        assertTrue(data.hasObjective("shrine_water"));
        assertEquals(100, data.getFocus());
        assertEquals(1, data.getTrustScore());
        assertTrue(Game.ticks(135).stream().anyMatch(l -> l.startsWith("[screen] DialogueScreen")));
        closeDialogue();
        // A second resonance of the same id leaves trust at 1, so the reward is granted once per
        // shrine id.
        rightClick(level, shrine, ItemStack.EMPTY);
        assertEquals(1, data.getTrustScore());
        Game.ticks(135);
        closeDialogue();

        ((MemoryShrineBlockEntity) level.getBlockEntity(shrine)).setShrineId("shrine_sky");
        // shrine_sky moves the act to ACT4_SKY and activates Sky, and no dialogue screen opens in
        // the next 100 ticks.
        out = rightClick(level, shrine, ItemStack.EMPTY);
        assertEquals(CampaignAct.ACT4_SKY, data.getCurrentAct());
        assertEquals(ElementType.SKY, data.getActiveElement());
        assertTrue(Game.ticks(100).stream().noneMatch(l -> l.startsWith("[screen] DialogueScreen")));

        ((MemoryShrineBlockEntity) level.getBlockEntity(shrine)).setShrineId("prison_ren_cell");
        // prison_ren_cell opens dialogue immediately and raises trust to 2, but records no
        // objective.
        out = rightClick(level, shrine, ItemStack.EMPTY);
        assertTrue(out.get(0).startsWith("[screen] DialogueScreen"), out.toString());
        assertFalse(data.hasObjective("prison_ren_cell"));
        assertEquals(2, data.getTrustScore());
        closeDialogue();
    }

    @Test
    void resonanceAltarBlessesByElementThenCoolsDown() {
        ServerLevel level = CombatTest.arena(3100, 3080);
        Game.type("/ashes reset", "/ashes setact ACT1_FIRE");
        // Effects, the AshesVaultAltarCd cooldown key and health are reset so the blessing's
        // effect and heal are measured from known values.
        Game.HOST.player.removeAllEffects();
        Game.HOST.player.getPersistentData().remove("AshesVaultAltarCd");
        Game.HOST.player.setHealth(10f);
        BlockPos altar = place(level, 3100, 3080, ModBlocks.ELEMENTAL_RESONANCE_ALTAR.get());
        List<String> out = rightClick(level, altar, ItemStack.EMPTY);
        assertTrue(out.get(1).startsWith("[screen] DialogueScreen"), out.toString());
        // The duration is 12000 - 1 because the effect already ticked once during rightClick's
        // tick.
        assertEquals(12000 - 1, Game.HOST.player.getEffect(MobEffects.FIRE_RESISTANCE).getDuration());
        // Health rises from 10 to 14, so this blessing heals 4.
        assertEquals(14f, Game.HOST.player.getHealth());
        closeDialogue();
        Game.HOST.player.removeAllEffects();
        // An immediate second use hits the 30-second cooldown. Only the actionbar line prints, and
        // no fire resistance is granted.
        out = rightClick(level, altar, ItemStack.EMPTY);
        assertEquals(List.of("[actionbar] Altar resonating \u2014 wait 30s before channeling again."), out);
        assertFalse(Game.HOST.player.hasEffect(MobEffects.FIRE_RESISTANCE));
    }

    @Test
    void oresDropTheirLootOnlyToTheRightTool() {
        ServerLevel level = CombatTest.arena(3100, 3120);
        BlockPos ore = place(level, 3100, 3120, ModBlocks.CINDERITE_ORE.get());
        Game.HOST.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        // An iron pickaxe breaks cinderite ore, and a cinderite shard drops within a block of it.
        assertTrue(Game.HOST.player.gameMode.destroyBlock(Game.HOST.player, ore));
        assertTrue(dropped(level, ore, ModItems.CINDERITE_SHARD.get()));
        BlockPos cluster = place(level, 3102, 3120, ModBlocks.TIDEPEARL_CLUSTER.get());
        Game.HOST.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // A bare hand still breaks the tidepearl cluster, but no tidepearl drops.
        assertTrue(Game.HOST.player.gameMode.destroyBlock(Game.HOST.player, cluster));
        assertFalse(dropped(level, cluster, ModItems.TIDEPEARL.get()));
        BlockPos glass = place(level, 3104, 3120, ModBlocks.SKY_GLASS.get());
        assertTrue(Game.HOST.player.gameMode.destroyBlock(Game.HOST.player, glass));
        // Sky glass also breaks by hand. The check only shows that the spot no longer holds a
        // solid-rendering block.
        assertFalse(level.getBlockState(glass).isSolidRender(level, glass));
    }

    static boolean dropped(ServerLevel level, BlockPos pos, Item item) {
        // Searches a box one block larger on every side than the block for item entities of that
        // item; it returns true if there is at least one.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1), e -> e.getItem().is(item)).size() > 0;
    }

    @Test
    void ashBarrierStandsAgainstHandsAndWaterButMeltsUnderFlameBurst() {
        ServerLevel level = CombatTest.arena(3100, 3160);
        // place sets a barrier at (3100, 64, 3166), and this puts a second one above it at y 65.
        // The upper block is the one checked.
        BlockPos barrier = place(level, 3100, 3164, ModBlocks.ASH_BARRIER.get()).above();
        level.setBlockAndUpdate(barrier, ModBlocks.ASH_BARRIER.get().defaultBlockState());
        // destroyBlock returns false, so the player cannot break the barrier by hand.
        assertFalse(Game.HOST.player.gameMode.destroyBlock(Game.HOST.player, barrier));
        CombatTest.campaign(ElementType.WATER);
        CombatTest.cast(AbilitySlot.PRIMARY);
        Game.ticks(10);
        // Water's primary cast leaves the barrier standing; the same primary slot cast after
        // /ashes unlock fire turns it to air.
        assertTrue(level.getBlockState(barrier).is(ModBlocks.ASH_BARRIER.get()));
        Game.type("/ashes unlock fire");
        CombatTest.cast(AbilitySlot.PRIMARY);
        Game.ticks(10);
        assertTrue(level.getBlockState(barrier).isAir());
    }

    @Test
    void bulwarkWallCrumblesAfterItsTime() {
        ServerLevel level = CombatTest.arena(3100, 3200);
        CombatTest.campaign(ElementType.EARTH);
        CombatTest.cast(AbilitySlot.UTILITY);
        // The wall is expected two blocks ahead in +z, the same spot place would use in this
        // arena.
        BlockPos wall = new BlockPos(3100, 64, 3202);
        assertTrue(level.getBlockState(wall).is(ModBlocks.TEMP_EARTH_WALL.get()));
        // The wall still stands after 195 ticks and is gone 10 ticks later, so it crumbles between
        // 195 and 205 ticks after the cast.
        Game.ticks(195);
        assertTrue(level.getBlockState(wall).is(ModBlocks.TEMP_EARTH_WALL.get()));
        Game.ticks(10);
        assertTrue(level.getBlockState(wall).isAir());
    }

    @Test
    void waystoneOpensTheTravelMenu() {
        ServerLevel level = CombatTest.arena(3100, 3240);
        Game.type("/ashes reset");
        List<String> out = rightClick(level, place(level, 3100, 3240, ModBlocks.LANTERN_WAYSTONE.get()), ItemStack.EMPTY);
        // For a reset campaign, the menu holds exactly one travel entry, the return option and a
        // close entry.
        assertEquals(List.of("[screen] WayfarerScreen Lantern Waystone", "  [1] Travel: Hearth Village", "  [2] Return to Overworld (Home / Spawn)",
            "  [3] X"), out);
        closeDialogue();
    }

    @Test
    void hearthCrateHandsOutACrateToCarry() {
        ServerLevel level = CombatTest.arena(3100, 3280);
        BlockPos crate = place(level, 3100, 3280, ModBlocks.HEARTH_CRATE.get());
        List<String> out = rightClick(level, crate, ItemStack.EMPTY);
        // Using the crate gives a crate item to carry and leaves the block in place.
        assertTrue(out.contains("[actionbar] Picked up Hearth Crate."), out.toString());
        assertTrue(Game.HOST.player.getInventory().items.stream().anyMatch(st -> st.is(ModItems.HEARTH_CRATE_ITEM.get())));
        assertTrue(level.getBlockState(crate).is(ModBlocks.HEARTH_CRATE.get()));
    }

    @Test
    void unlitLanternNeedsASparkAndCountsAsHearthOrCitadelLantern() {
        ServerLevel level = CombatTest.arena(3100, 3320);
        Game.type("/ashes reset");
        BlockPos lantern = place(level, 3100, 3320, ModBlocks.UNLIT_LANTERN.get());
        // A stick only prints a prompt; LIT stays false.
        List<String> out = rightClick(level, lantern, new ItemStack(Items.STICK));
        assertTrue(out.contains("[actionbar] Use your Spark or Awakened Focus to light this lantern."), out.toString());
        assertFalse(level.getBlockState(lantern).getValue(UnlitLanternBlock.LIT));
        // In the prologue, the spark lights the lantern and records hearth_lantern.
        out = rightClick(level, lantern, new ItemStack(ModItems.PROLOGUE_SPARK.get()));
        assertTrue(level.getBlockState(lantern).getValue(UnlitLanternBlock.LIT));
        assertTrue(data().hasObjective("hearth_lantern"));
        assertTrue(out.contains("[chat] You repaired and lit the village lantern!"), out.toString());

        // In ACT2_WATER, the same block counts as the Citadel Beacon. Lighting it with the
        // Awakened Focus gives +2 trust and records citadel_quest_lantern.
        Game.type("/ashes setact ACT2_WATER");
        BlockPos beacon = place(level, 3102, 3320, ModBlocks.UNLIT_LANTERN.get());
        int trust = data().getTrustScore();
        out = rightClick(level, beacon, new ItemStack(ModItems.AWAKENED_FOCUS.get()));
        assertTrue(out.contains("[chat] Citadel Beacon relit! (+2 Trust)"), out.toString());
        assertEquals(trust + 2, data().getTrustScore());
        assertTrue(data().hasObjective("citadel_quest_lantern"));
        // A second use prints nothing and trust is unchanged, so the beacon pays out once.
        assertEquals(List.of(), rightClick(level, beacon, new ItemStack(ModItems.AWAKENED_FOCUS.get())));
        assertEquals(trust + 2, data().getTrustScore());
        Game.HOST.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void memoryCrystalShattersUnderTheSeismicSlamIntoAShardAndAMemory() {
        ServerLevel level = CombatTest.arena(3100, 3360);
        BlockPos crystal = place(level, 3103, 3360, ModBlocks.MEMORY_CRYSTAL.get());
        // The crystal cannot be broken by hand.
        assertFalse(Game.HOST.player.gameMode.destroyBlock(Game.HOST.player, crystal));
        CombatTest.campaign(ElementType.EARTH);
        int mark = Game.mark();
        // Earth's ultimate empties the block and drops a memory shard. It also prints a Memory
        // Shard chat line, all checked right after the cast without extra ticks.
        CombatTest.cast(AbilitySlot.ULTIMATE);
        assertTrue(level.getBlockState(crystal).isAir());
        assertTrue(dropped(level, crystal, ModItems.MEMORY_SHARD.get()));
        assertTrue(Game.since(mark).stream().anyMatch(l -> l.startsWith("[chat] Memory Shard: ")), Game.since(mark).toString());
    }

    @Test
    void waterGateSwitchOpensItsGateWhenTideSurgeStrikesIt() {
        ServerLevel level = CombatTest.arena(3100, 3400);
        Game.type("/ashes reset");
        // The switch checked is at (3100, 65, 3403), stacked on another switch that place put at y
        // 64.
        BlockPos sw = place(level, 3100, 3401, ModBlocks.WATER_GATE_SWITCH.get()).above();
        level.setBlockAndUpdate(sw, ModBlocks.WATER_GATE_SWITCH.get().defaultBlockState());
        // Builds a 9-wide, 5-high wall four blocks past the switch in +z. It is dark prismarine,
        // with a sea-lantern top row at dy 3.
        for (int dx = -4; dx <= 4; dx++) {
            for (int dy = -1; dy <= 3; dy++) {
                level.setBlockAndUpdate(sw.offset(dx, dy, 4), (dy == 3 ? Blocks.SEA_LANTERN : Blocks.DARK_PRISMARINE).defaultBlockState());
            }
        }
        List<String> out = rightClick(level, sw, ItemStack.EMPTY);
        // A bare-hand use only explains how to trigger the switch.
        assertTrue(out.contains("[actionbar] Strike this Water-Gate Switch with Water's Tide Surge [R]!"), out.toString());
        CombatTest.campaign(ElementType.WATER);
        CombatTest.cast(AbilitySlot.PRIMARY);
        Game.ticks(10);
        assertTrue(level.getBlockState(sw).getValue(WaterGateSwitchBlock.POWERED));
        // After Tide Surge, the switch is POWERED and the wall is cleared. This is checked at its
        // bottom-centre block and a top corner.
        assertTrue(level.getBlockState(sw.offset(0, 0, 4)).isAir() && level.getBlockState(sw.offset(4, 3, 4)).isAir());
        // A powered switch prints nothing when used.
        assertEquals(List.of(), rightClick(level, sw, ItemStack.EMPTY));
    }

    @Test
    void ashCarpetIsWalkedThroughAndBurntLanternIsOnlyDecor() {
        ServerLevel level = CombatTest.arena(3100, 3440);
        BlockPos carpet = place(level, 3100, 3440, ModBlocks.ASH_CARPET.get());
        // Ash carpet has no collision shape. The burnt lantern prints nothing when used but does
        // collide.
        assertTrue(level.getBlockState(carpet).getCollisionShape(level, carpet).isEmpty());
        BlockPos lantern = place(level, 3102, 3440, ModBlocks.BURNT_LANTERN.get());
        assertEquals(List.of(), rightClick(level, lantern, ItemStack.EMPTY));
        assertFalse(level.getBlockState(lantern).getCollisionShape(level, lantern).isEmpty());
    }
}
