/*
 * Declares the mod's entity types in a deferred register under the "ashes" namespace, and sets
 * attributes and one spawn rule for them. Each type is built lazily by a supplier that sets its
 * constructor, mob category, hitbox width and height, and client tracking range. Calling register
 * with the mod event bus attaches the register and adds two listeners. One listener gives each
 * living type its attribute map. The other replaces the ground spawn rule of the soldier type with
 * a check that runs vanilla monster rules first, then tests dimension, time of day, nearby
 * players' campaign progress and signs of a village.
 */
package com.welrato.trusting.registry;

import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.entity.boss.CinderBossEntity;
import com.welrato.trusting.entity.boss.EmberwardenEntity;
import com.welrato.trusting.entity.boss.GalewraithEntity;
import com.welrato.trusting.entity.boss.OrrinBossEntity;
import com.welrato.trusting.entity.boss.StonebreakerEntity;
import com.welrato.trusting.entity.boss.TidecallerEntity;
import com.welrato.trusting.entity.enemy.AshboundDreadknightEntity;
import com.welrato.trusting.entity.enemy.AshboundSoldierEntity;
import com.welrato.trusting.entity.npc.AbstractStoryNpc;
import com.welrato.trusting.entity.npc.DaxNpc;
import com.welrato.trusting.entity.npc.HearthVillagerNpc;
import com.welrato.trusting.entity.npc.LanternGuardNpc;
import com.welrato.trusting.entity.npc.OrrinNpc;
import com.welrato.trusting.entity.npc.RebelScoutNpc;
import com.welrato.trusting.entity.npc.SeraNpc;
import com.welrato.trusting.entity.npc.TrainingDummyEntity;
import com.welrato.trusting.entity.projectile.EarthBoulderProjectile;
import com.welrato.trusting.entity.projectile.ElementProjectileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
    /**
     * Entries are created only once this register is attached to the mod bus in register, so the
     * get() calls in the listeners below are valid only after registration has run.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "ashes");

    /**
     * A small 0.45 by 0.45 hitbox, tracked by clients within 8 chunks, with position updates sent
     * every 2 ticks.
     */
    public static final RegistryObject<EntityType<ElementProjectileEntity>> ELEMENT_PROJECTILE = ENTITIES.register(
            "element_projectile",
            () -> EntityType.Builder.<ElementProjectileEntity>of(ElementProjectileEntity::new, MobCategory.MISC)
                    .sized(0.45F, 0.45F)
                    .clientTrackingRange(8)
                    .updateInterval(2)
                    .build("element_projectile"));

    /**
     * Larger than the element projectile and tracked slightly farther, with position updates every
     * tick instead of every second tick.
     */
    public static final RegistryObject<EntityType<EarthBoulderProjectile>> EARTH_BOULDER = ENTITIES.register(
            "earth_boulder",
            () -> EntityType.Builder.<EarthBoulderProjectile>of(EarthBoulderProjectile::new, MobCategory.MISC)
                    .sized(0.85F, 0.85F)
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build("earth_boulder"));

    /**
     * The story NPCs share a 0.6 by 1.95 footprint and a 10-chunk tracking range, and sit in the
     * CREATURE category.
     */
    public static final RegistryObject<EntityType<HearthVillagerNpc>> HEARTH_VILLAGER = ENTITIES.register(
            "hearth_villager",
            () -> EntityType.Builder.<HearthVillagerNpc>of(HearthVillagerNpc::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(10)
                    .build("hearth_villager"));

    public static final RegistryObject<EntityType<OrrinNpc>> ORRIN_NPC = ENTITIES.register(
            "orrin_npc",
            () -> EntityType.Builder.<OrrinNpc>of(OrrinNpc::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(10)
                    .build("orrin_npc"));

    public static final RegistryObject<EntityType<DaxNpc>> DAX_NPC = ENTITIES.register(
            "dax_npc",
            () -> EntityType.Builder.<DaxNpc>of(DaxNpc::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(10)
                    .build("dax_npc"));

    public static final RegistryObject<EntityType<SeraNpc>> SERA_NPC = ENTITIES.register(
            "sera_npc",
            () -> EntityType.Builder.<SeraNpc>of(SeraNpc::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(10)
                    .build("sera_npc"));

    /**
     * Same size as the NPCs but in the MISC category, while still receiving a living attribute map
     * in onRegisterAttributes.
     */
    public static final RegistryObject<EntityType<TrainingDummyEntity>> TRAINING_DUMMY = ENTITIES.register(
            "training_dummy",
            () -> EntityType.Builder.<TrainingDummyEntity>of(TrainingDummyEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(10)
                    .build("training_dummy"));

    /**
     * The soldier is the only type here that gets a natural spawn placement, set in
     * onRegisterSpawnPlacements.
     */
    public static final RegistryObject<EntityType<AshboundSoldierEntity>> ASHBOUND_SOLDIER = ENTITIES.register(
            "ashbound_soldier",
            () -> EntityType.Builder.<AshboundSoldierEntity>of(AshboundSoldierEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(10)
                    .build("ashbound_soldier"));

    public static final RegistryObject<EntityType<AshboundDreadknightEntity>> ASHBOUND_DREADKNIGHT = ENTITIES.register(
            "ashbound_dreadknight",
            () -> EntityType.Builder.<AshboundDreadknightEntity>of(AshboundDreadknightEntity::new, MobCategory.MONSTER)
                    .sized(0.78F, 2.30F)
                    .clientTrackingRange(12)
                    .build("ashbound_dreadknight"));

    /**
     * The boss types use larger hitboxes and track at 12 to 14 chunks, so clients see them from
     * farther than the 10-chunk NPCs.
     */
    public static final RegistryObject<EntityType<EmberwardenEntity>> EMBERWARDEN = ENTITIES.register(
            "emberwarden",
            () -> EntityType.Builder.<EmberwardenEntity>of(EmberwardenEntity::new, MobCategory.MONSTER)
                    .sized(1.1F, 2.9F)
                    .clientTrackingRange(12)
                    .build("emberwarden"));

    public static final RegistryObject<EntityType<TidecallerEntity>> TIDECALLER = ENTITIES.register(
            "tidecaller",
            () -> EntityType.Builder.<TidecallerEntity>of(TidecallerEntity::new, MobCategory.MONSTER)
                    .sized(1.0F, 2.75F)
                    .clientTrackingRange(12)
                    .build("tidecaller"));

    public static final RegistryObject<EntityType<StonebreakerEntity>> STONEBREAKER = ENTITIES.register(
            "stonebreaker",
            () -> EntityType.Builder.<StonebreakerEntity>of(StonebreakerEntity::new, MobCategory.MONSTER)
                    .sized(1.35F, 3.3F)
                    .clientTrackingRange(12)
                    .build("stonebreaker"));

    public static final RegistryObject<EntityType<LanternGuardNpc>> LANTERN_GUARD = ENTITIES.register(
            "lantern_guard",
            () -> EntityType.Builder.<LanternGuardNpc>of(LanternGuardNpc::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(10)
                    .build("lantern_guard"));

    public static final RegistryObject<EntityType<GalewraithEntity>> GALEWRAITH = ENTITIES.register(
            "galewraith",
            () -> EntityType.Builder.<GalewraithEntity>of(GalewraithEntity::new, MobCategory.MONSTER)
                    .sized(1.05F, 2.8F)
                    .clientTrackingRange(12)
                    .build("galewraith"));

    public static final RegistryObject<EntityType<CinderBossEntity>> CINDER_BOSS = ENTITIES.register(
            "cinder_boss",
            () -> EntityType.Builder.<CinderBossEntity>of(CinderBossEntity::new, MobCategory.MONSTER)
                    .sized(0.9F, 2.5F)
                    .clientTrackingRange(14)
                    .build("cinder_boss"));

    public static final RegistryObject<EntityType<OrrinBossEntity>> ORRIN_BOSS = ENTITIES.register(
            "orrin_boss",
            () -> EntityType.Builder.<OrrinBossEntity>of(OrrinBossEntity::new, MobCategory.MONSTER)
                    .sized(0.9F, 2.5F)
                    .clientTrackingRange(14)
                    .build("orrin_boss"));

    public static final RegistryObject<EntityType<RebelScoutNpc>> REBEL_SCOUT = ENTITIES.register(
            "rebel_scout",
            () -> EntityType.Builder.<RebelScoutNpc>of(RebelScoutNpc::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(10)
                    .build("rebel_scout"));

    /**
     * Holds only static members and is never instantiated.
     */
    private ModEntities() {
    }

    /**
     * Must be called with the mod event bus during mod setup. The two listeners run after the
     * deferred register has created the types, which is what makes their get() calls valid.
     */
    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        modEventBus.addListener(ModEntities::onRegisterAttributes);
        modEventBus.addListener(ModEntities::onRegisterSpawnPlacements);
    }

    /**
     * Each type except the two projectiles gets an attribute map. The six story NPCs share
     * createNpcAttributes, while the dummy, soldiers and bosses each use their own factory.
     */
    private static void onRegisterAttributes(EntityAttributeCreationEvent event) {
        event.put(HEARTH_VILLAGER.get(), AbstractStoryNpc.createNpcAttributes().build());
        event.put(ORRIN_NPC.get(), AbstractStoryNpc.createNpcAttributes().build());
        event.put(DAX_NPC.get(), AbstractStoryNpc.createNpcAttributes().build());
        event.put(SERA_NPC.get(), AbstractStoryNpc.createNpcAttributes().build());
        event.put(TRAINING_DUMMY.get(), TrainingDummyEntity.createDummyAttributes().build());
        event.put(ASHBOUND_SOLDIER.get(), AshboundSoldierEntity.createSoldierAttributes().build());
        event.put(ASHBOUND_DREADKNIGHT.get(), AshboundDreadknightEntity.createDreadknightAttributes().build());
        event.put(EMBERWARDEN.get(), EmberwardenEntity.createBossAttributes().build());
        event.put(TIDECALLER.get(), TidecallerEntity.createBossAttributes().build());
        event.put(STONEBREAKER.get(), StonebreakerEntity.createBossAttributes().build());
        event.put(LANTERN_GUARD.get(), AbstractStoryNpc.createNpcAttributes().build());
        event.put(GALEWRAITH.get(), GalewraithEntity.createBossAttributes().build());
        event.put(CINDER_BOSS.get(), CinderBossEntity.createBossAttributes().build());
        event.put(ORRIN_BOSS.get(), OrrinBossEntity.createBossAttributes().build());
        event.put(REBEL_SCOUT.get(), AbstractStoryNpc.createNpcAttributes().build());
    }

    /** Solo de noche en el Overworld y lejos de aldeas. */
    private static void onRegisterSpawnPlacements(SpawnPlacementRegisterEvent event) {
        // REPLACE discards any earlier placement predicate for the soldier, so only
        // checkOverworldScoutSpawn decides. ON_GROUND with MOTION_BLOCKING_NO_LEAVES places
        // candidates on solid ground, ignoring leaf canopies.
        event.register(
                ASHBOUND_SOLDIER.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                ModEntities::checkOverworldScoutSpawn,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
    }

    /**
     * Checks run in order and return false at the first failure: vanilla monster rules, then
     * dimension and night, then player progress within 80 blocks, then existing soldiers,
     * villagers, and beds or bells near pos.
     */
    private static boolean checkOverworldScoutSpawn(
            EntityType<AshboundSoldierEntity> type,
            ServerLevelAccessor levelAccessor,
            MobSpawnType reason,
            BlockPos pos,
            RandomSource random) {
        // The vanilla monster rules, such as difficulty and darkness, must pass before any of the
        // custom filters.
        if (!Monster.checkMonsterSpawnRules(type, levelAccessor, reason, pos, random)) {
            return false;
        }
        ServerLevel sl = levelAccessor.getLevel();
        // The server is needed to load CampaignSavedData, so a level without one can never spawn
        // soldiers.
        if (!sl.dimension().equals(Level.OVERWORLD) || !sl.isNight() || sl.getServer() == null) {
            return false;
        }
        CampaignSavedData savedData = CampaignSavedData.get(sl.getServer());
        boolean unlockedNearby = false;
        // Compares squared distances against 80 × 80 = 6400, which avoids a square root. A player
        // 60 blocks away gives 3600 and counts, while one 90 blocks away gives 8100 and does not.
        // Only players in this level are scanned.
        for (ServerPlayer sp : sl.getPlayers(p -> p.blockPosition().distSqr(pos) <= 80.0 * 80.0)) {
            PlayerCampaignData d = savedData.getOrCreatePlayerData(sp.getUUID());
            // One nearby player who has completed the prologue is enough, so the loop stops at the
            // first match.
            if (d.isPrologueCompleted()) {
                unlockedNearby = true;
                break;
            }
        }
        // With no qualifying player in range, no soldier spawns, even at night.
        if (!unlockedNearby) {
            return false;
        }
        // Ya hay invasores cerca
        if (!sl.getEntitiesOfClass(AshboundSoldierEntity.class, new AABB(pos).inflate(64.0)).isEmpty()) {
            // AABB(pos) is a one-block box, and inflating it by 64 on every side gives a cube 129
            // blocks wide. Any soldier inside it blocks another spawn, which caps density to one
            // per area.
            return false;
        }
        // No en la plaza / muy cerca de civiles
        if (!sl.getEntitiesOfClass(
                Villager.class, new AABB(pos).inflate(24.0)).isEmpty()) {
            return false;
        }
        // Camas o campana cerca indican una aldea
        for (int dx = -12; dx <= 12; dx += 3) {
            for (int dz = -12; dz <= 12; dz += 3) {
                for (int dy = -4; dy <= 4; dy += 2) {
                    BlockPos check = pos.offset(dx, dy, dz);
                    BlockState st = sl.getBlockState(check);
                    // The BEDS tag covers every bed color, while the bell is matched by its block.
                    if (st.is(BlockTags.BEDS) || st.is(Blocks.BELL)) {
                        return false;
                    }
                }
            }
        }
        // Every filter passed, so the spawn is allowed at pos.
        return true;
    }
}
