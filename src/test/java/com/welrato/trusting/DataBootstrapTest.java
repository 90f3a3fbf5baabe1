/*
 * Exercises the mod's registries and runtime hooks against one running game reached through
 * Game.HOST. It covers the creative tab, the Ashbound soldier's natural spawn rule, entity
 * attribute sets, focus regeneration driven by the common config, the client camera shake, mod
 * damage types and the registered sounds. All tests share one server, world and player. Any test
 * that changes shared state restores it in a finally block: campaign act, day time, the config
 * file or the player's health. Commands go through Game.type, time advances through Game.ticks,
 * and chat output is read back between Game.mark and Game.since.
 */
package com.welrato.trusting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrato.trusting.config.AshesCommonConfig;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.entity.enemy.AshboundSoldierEntity;
import com.welrato.trusting.network.ModNetwork;
import com.welrato.trusting.network.S2CCameraShakePacket;
import com.welrato.trusting.registry.ModCreativeTabs;
import com.welrato.trusting.registry.ModDamageTypes;
import com.welrato.trusting.registry.ModEntities;
import com.welrato.trusting.registry.ModItems;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Camera;
import net.minecraft.core.BlockPos;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.junit.jupiter.api.Test;

class DataBootstrapTest {

    @Test
    void creativeInventoryShowsTheModTab() {
        // Opening the creative screen and closing it again is how the test gets the tab contents
        // built before reading them.
        Game.HOST.client.setScreen(new CreativeModeInventoryScreen(Game.HOST.client.player, false));
        Game.HOST.client.setScreen(null);
        var tab = ModCreativeTabs.ASHES_TAB.get();
        List<ItemStack> items = tab.getDisplayItems();
        assertEquals("Ashes of the Trusting", tab.getDisplayName().getString());
        assertTrue(tab.getIconItem().is(ModItems.AWAKENED_FOCUS.get()));
        // The first listed stack is the same item as the tab icon.
        assertTrue(items.get(0).is(ModItems.AWAKENED_FOCUS.get()));
        // Every mod item but the altar's, once each.
        List<Item> modItems = BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals("ashes"))
                .map(BuiltInRegistries.ITEM::get).filter(i -> i != ModItems.ELEMENTAL_RESONANCE_ALTAR_ITEM.get()).toList();
        // Set equality proves the tab holds exactly the mod items other than the altar's, but it
        // ignores repeats.
        assertEquals(Set.copyOf(modItems), items.stream().map(ItemStack::getItem).collect(Collectors.toSet()));
        // The size check catches duplicates: an item listed twice leaves the sets equal but makes
        // the list one longer.
        assertEquals(modItems.size(), items.size());
    }

    @Test
    void ashboundScoutsSpawnOnlyAtNightNearAnAwakenedPlayerAwayFromVillages() {
        // Starts from a reset campaign in act one, which is the act the spawn rule asks for.
        Game.type("/ashes reset", "/ashes tp overworld", "/ashes setact ACT1_FIRE");
        ServerPlayer p = Game.HOST.player;
        var level = p.serverLevel();
        long time = level.getDayTime();
        // The player stands at x 9000.5, so the test spot at x 9030 is 29.5 blocks away
        // horizontally.
        p.teleportTo(level, 9000.5, 65, 9000.5, 0F, 0F);
        BlockPos pos = new BlockPos(9030, 65, 9000);
        // Stone under the spot gives the spawn check solid ground to stand on.
        level.setBlockAndUpdate(pos.below(), Blocks.STONE.defaultBlockState());
        var type = ModEntities.ASHBOUND_SOLDIER.get();
        // The rule is re-evaluated on each call, so every world change below is seen by the next
        // assertion.
        java.util.function.BooleanSupplier rule = () -> SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL, pos, level.getRandom());
        try {
            // 18000 is midnight in day-time ticks, the case where the spawn is allowed.
            level.setDayTime(18000);
            assertTrue(rule.getAsBoolean());
            // A bell six blocks off on both x and z is enough to forbid the spawn.
            level.setBlockAndUpdate(pos.offset(6, 0, 6), Blocks.BELL.defaultBlockState());
            assertFalse(rule.getAsBoolean());
            // A bed in the same place forbids it too.
            level.setBlockAndUpdate(pos.offset(6, 0, 6), Blocks.RED_BED.defaultBlockState());
            assertFalse(rule.getAsBoolean());
            level.removeBlock(pos.offset(6, 0, 6), false);
            var soldier = type.create(level);
            // A soldier already standing 30 blocks east of the spot blocks a second one; once it
            // is discarded the rule passes again.
            soldier.moveTo(9060, 65, 9000, 0F, 0F);
            level.addFreshEntity(soldier);
            assertFalse(rule.getAsBoolean());
            soldier.discard();
            assertTrue(rule.getAsBoolean());
            // A reset clears the act, so the rule fails even at night.
            Game.type("/ashes reset");
            assertFalse(rule.getAsBoolean());
            Game.type("/ashes setact ACT1_FIRE");
            // With the act restored, noon (6000) still fails.
            level.setDayTime(6000);
            assertFalse(rule.getAsBoolean());
        } finally {
            // Restores the original day time and campaign whatever assertion failed.
            level.setDayTime(time);
            Game.type("/ashes reset", "/ashes tp overworld");
        }
    }

    @Test
    void anAshboundScoutSpawnsByItselfAtNightNearAnAwakenedPlayer() {
        Game.type("/ashes reset", "/ashes tp overworld", "/ashes setact ACT1_FIRE");
        var level = Game.HOST.server.overworld();
        long time = level.getDayTime();
        // On the flat ground far from what other tests build; one natural-spawn pass runs in any 20 ticks.
        Game.HOST.player.teleportTo(level, -9000.5, 64, 9000.5, 0F, 0F);
        // Clears soldiers within 128 blocks, twice the 64-block range that is counted, so
        // leftovers from earlier runs cannot be counted as the new scout.
        Runnable clear = () -> level.getEntitiesOfClass(AshboundSoldierEntity.class, Game.HOST.player.getBoundingBox().inflate(128)).forEach(s -> s.discard());
        clear.run();
        try {
            level.setDayTime(18000);
            Game.ticks(20);
            var scouts = level.getEntitiesOfClass(AshboundSoldierEntity.class, Game.HOST.player.getBoundingBox().inflate(64));
            // Exactly one soldier must appear: the scout spawns alone, not in a group.
            assertEquals(1, scouts.size());
            // Y 64 is the flat ground level the player was placed on.
            assertEquals(64, scouts.get(0).blockPosition().getY());
        } finally {
            level.setDayTime(time);
            clear.run();
            Game.type("/ashes reset", "/ashes tp overworld");
        }
    }

    @Test
    void everyLivingModEntityGetsItsAttributeSet() {
        var level = Game.HOST.server.overworld();
        int living = 0;
        for (var id : BuiltInRegistries.ENTITY_TYPE.keySet()) {
            if (!id.getNamespace().equals("ashes")) continue;
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id);
            // Every mod entity type is instantiated; only living ones are checked and counted.
            if (type.create(level) instanceof LivingEntity e) {
                living++;
                // Mob sets carry a follow range; the fallback set of a type left out does not.
                assertNotNull(e.getAttribute(Attributes.FOLLOW_RANGE), id.toString());
                // Spawning at full health shows the attribute set supplied the maximum health.
                assertEquals(e.getMaxHealth(), e.getHealth(), id.toString());
            }
        }
        // Adding or removing a living mod entity changes this count.
        assertEquals(15, living);
        LivingEntity guard = ModEntities.LANTERN_GUARD.get().create(Game.HOST.server.overworld());
        assertEquals(4.0, guard.getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    @Test
    void focusRegeneratesAtTheCommonConfigDefault() {
        // Focus is set to 0 so that regeneration has room to rise over the whole window.
        Game.type("/ashes reset", "/ashes tp overworld", "/ashes focus 0");
        var data = CampaignSavedData.get(Game.HOST.server).getOrCreatePlayerData(Game.HOST.player.getUUID());
        int before = data.getFocus();
        // 40 ticks is two seconds at 20 ticks per second.
        Game.ticks(40);
        // 5.0 per second: two seconds give 10, give or take the carried fraction.
        assertEquals(10, data.getFocus() - before, 1);
    }

    @Test
    void focusRegenIsReadFromTheCommonConfigFileAndABadValueGivesTheDefault() throws Exception {
        // The real config under the run directory is read first so the finally block can restore
        // it.
        Path file = Path.of("run/config/ashes-common.toml");
        String saved = Files.readString(file);
        // Registering the common spec again with this file name makes the value just written get
        // read.
        Runnable load = () -> new FMLJavaModLoadingContext().registerConfig(ModConfig.Type.COMMON, AshesCommonConfig.SPEC, "ashes-common.toml");
        var data = CampaignSavedData.get(Game.HOST.server).getOrCreatePlayerData(Game.HOST.player.getUUID());
        try {
            // Each case pairs a written value with the expected gain over 40 ticks. 10.0 per
            // second gives 20; -3 and the string "x" are both rejected and fall back to the
            // default 5.0, giving 10.
            for (String[] c : new String[][] {{"10.0", "20"}, {"-3", "10"}, {"\"x\"", "10"}}) {
                // The file is overwritten with only the combat section and this one key.
                Files.writeString(file, "[combat]\nfocusRegenPerSecond = " + c[0] + "\n");
                load.run();
                Game.type("/ashes reset", "/ashes tp overworld", "/ashes focus 0");
                int before = data.getFocus();
                Game.ticks(40);
                // The written value is the failure message, so a failing case names itself.
                assertEquals(Integer.parseInt(c[1]), data.getFocus() - before, 1, c[0]);
            }
        } finally {
            // Writes the saved file back and reloads it so later tests see the default rate.
            Files.writeString(file, saved);
            load.run();
        }
    }

    @Test
    void cameraShakeUsesTheClientConfigIntensity() {
        // Sends a shake packet to the host player with the arguments 1.0F and 20; one tick then
        // delivers it to the client.
        ModNetwork.sendToPlayer(Game.HOST.player, new S2CCameraShakePacket(1.0F, 20));
        Game.HOST.tick();
        // The camera angles start at zero pitch, yaw and roll with a partial tick of 0.5.
        var angles = new ViewportEvent.ComputeCameraAngles(new Camera(Game.HOST.client.player), 0.5, 0F, 0F, 0F);
        MinecraftForge.EVENT_BUS.post(angles);
        // A non-zero sum of squares means the shake moved pitch or roll in either direction.
        assertNotEquals(0F, angles.getPitch() * angles.getPitch() + angles.getRoll() * angles.getRoll());
    }

    @Test
    void deathByAModDamageTypeTellsItsMessageAndKeepsSoulboundItems() {
        Game.type("/ashes reset", "/ashes tp overworld");
        ServerPlayer p = Game.HOST.player;
        // Empties the main inventory only; the helmet goes into the armor slot separately.
        p.getInventory().items.replaceAll(s -> ItemStack.EMPTY);
        p.getInventory().add(new ItemStack(ModItems.AWAKENED_FOCUS.get()));
        p.getInventory().add(new ItemStack(Items.BREAD));
        p.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        // The dummy is only named as the attacker in the damage source and is never added to the
        // world.
        LivingEntity dummy = ModEntities.TRAINING_DUMMY.get().create(p.serverLevel());
        int mark = Game.mark();
        try {
            // 1000 damage kills the player outright, so the death message and drops follow.
            p.hurt(ModDamageTypes.source(p.serverLevel(), ModDamageTypes.SEISMIC_SHATTER, dummy), 1000F);
            // The message names both the damage type's text and the attacker; the captured log is
            // printed on failure.
            assertTrue(Game.since(mark).contains("[chat] Player was crushed under Hollowstone by Training Dummy"), Game.since(mark).toString());
            // The soulbound tag keeps the focus out of the drops; the bread and the worn helmet drop.
            List<ItemEntity> drops = p.serverLevel().getEntitiesOfClass(ItemEntity.class, new AABB(p.blockPosition()).inflate(3));
            assertTrue(drops.stream().anyMatch(e -> e.getItem().is(Items.BREAD)));
            assertTrue(drops.stream().anyMatch(e -> e.getItem().is(Items.IRON_HELMET)));
            assertFalse(drops.stream().anyMatch(e -> e.getItem().is(ModItems.AWAKENED_FOCUS.get())));
            // Drops are discarded so later tests in the same area do not pick them up.
            drops.forEach(ItemEntity::discard);
        } finally {
            p.setHealth(p.getMaxHealth());
            // Resetting invulnerableTime lets the next hurt land at once instead of being ignored
            // during the invulnerability window.
            p.invulnerableTime = 0;
            p.setLastHurtByMob(null);
        }
    }

    @Test
    void damageTypesComeFromDataAndAnUnknownOneThrows() {
        var registry = Game.HOST.server.overworld().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE);
        for (String name : List.of("cinder_burn", "tidal_crush", "seismic_shatter", "gale_rend", "sovereign_thunder", "ashbound_strike")) {
            DamageType type = registry.get(ResourceLocation.fromNamespaceAndPath("ashes", name));
            // Each type is loaded from data with a message id of the form "ashes.<name>".
            assertEquals("ashes." + name, type.msgId());
        }
        ResourceKey<DamageType> missing = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("ashes", "missing"));
        // Asking for a source with a key that has no registry entry throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> ModDamageTypes.source(Game.HOST.server.overworld(), missing, null));
    }

    @Test
    void theSixteenSoundEventsAreRegistered() {
        // Sixteen names: five casts, four story cues, the phase roar, the telegraph and six boss
        // themes.
        for (String name : List.of("cast_fire", "cast_water", "cast_earth", "cast_air", "cast_sky", "shrine_activate", "seal_shatter",
                "dialogue_advance", "boss_phase_roar", "boss_telegraph", "boss_music_emberwarden", "boss_music_tidecaller",
                "boss_music_stonebreaker", "boss_music_galewraith", "boss_music_cinder", "boss_music_orrin")) {
            assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(ResourceLocation.fromNamespaceAndPath("ashes", name)), name);
        }
    }
}
