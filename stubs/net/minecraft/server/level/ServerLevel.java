// Stand-in for the host's ServerLevel: only what the mod uses.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerLevel extends Level implements WorldGenLevel {
    private static final long SEED = 9469L;
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final StructureTemplateManager structureManager = new StructureTemplateManager();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final StructureManager structures = new StructureManager();
    private BlockPos spawnPos = new BlockPos(0, 64, 0);
    public int particleCalls;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(registryAccess());
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public RecipeManager getRecipeManager() {
        return server.getRecipeManager();
    }

    public StructureTemplateManager getStructureManager() {
        return structureManager;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public StructureManager structureManager() {
        return structures;
    }

    /**
     * The world's seed: one fixed number, so each start has the same world; the structures nearest the spawn stand some
     * 150 blocks out.
     */
    public long getSeed() {
        return SEED;
    }

    /** The chunk, generated the first time it is reached. */
    @Override
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunkSource.getChunk(chunkX, chunkZ);
    }

    /** The Overworld is a flat world: grass at y 63 under the spawn, dirt, stone, bedrock at the bottom. */
    @Override
    protected BlockState ground(int y) {
        if (!dimension().equals(OVERWORLD) || y > 63 || y < getMinBuildHeight()) {
            return super.ground(y);
        }
        Block block = y == 63 ? Blocks.GRASS_BLOCK : y >= 60 ? Blocks.DIRT : y > getMinBuildHeight() ? Blocks.STONE : Blocks.BEDROCK;
        return block.defaultBlockState();
    }

    /** The chunks players reach, the level's tick, then the natural-spawn pass. */
    @Override
    public void tick() {
        chunkSource.tick();
        super.tick();
        NaturalSpawner.spawnForLevel(this);
    }

    /**
     * What the world save keeps of the level beside its saved data: its game and day time, its blocks (each state
     * with the positions it stands at), its block entities and its entities other than players, each through its own
     * save, and what its chunk source keeps.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putLong("Time", gameTime);
        tag.putLong("DayTime", dayTime);
        Map<BlockState, ListTag> positions = new IdentityHashMap<>();
        blocks.forEach((pos, state) -> positions.computeIfAbsent(state, s -> new ListTag()).add(new NumericTag(Tag.TAG_LONG, pos.asLong())));
        ListTag palette = new ListTag();
        positions.forEach((state, list) -> {
            CompoundTag entry = NbtUtils.writeBlockState(state);
            entry.put("Positions", list);
            palette.add(entry);
        });
        tag.put("Blocks", palette);
        ListTag blockEntityTags = new ListTag();
        for (BlockEntity be : blockEntities.values()) {
            CompoundTag beTag = be.saveWithoutMetadata(registryAccess());
            beTag.putLong("Pos", be.getBlockPos().asLong());
            blockEntityTags.add(beTag);
        }
        tag.put("BlockEntities", blockEntityTags);
        ListTag entityTags = new ListTag();
        for (Entity entity : entities) {
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
            if (!(entity instanceof Player) && !entity.isRemoved() && id != null) {
                CompoundTag entityTag = entity.saveWithoutId(new CompoundTag());
                entityTag.putString("id", id.toString());
                entityTags.add(entityTag);
            }
        }
        tag.put("Entities", entityTags);
        chunkSource.save(tag);
        return tag;
    }

    /**
     * Reads back what save wrote into this new level: the blocks first, so each block entity is made by its block and
     * then loads its own data; each entity is made from its type, loads its data and joins the level.
     */
    public void load(CompoundTag tag) {
        gameTime = tag.getLong("Time");
        dayTime = tag.getLong("DayTime");
        for (Tag t : tag.getList("Blocks", Tag.TAG_COMPOUND)) {
            BlockState state = NbtUtils.readBlockState((CompoundTag) t);
            for (Tag pos : ((CompoundTag) t).getList("Positions", Tag.TAG_LONG)) {
                setBlock(BlockPos.of(((NumericTag) pos).getAsNumber().longValue()), state, 3);
            }
        }
        for (Tag t : tag.getList("BlockEntities", Tag.TAG_COMPOUND)) {
            BlockEntity be = getBlockEntity(BlockPos.of(((CompoundTag) t).getLong("Pos")));
            if (be != null) {
                be.loadWithComponents((CompoundTag) t, registryAccess());
            }
        }
        for (Tag t : tag.getList("Entities", Tag.TAG_COMPOUND)) {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(((CompoundTag) t).getString("id")));
            Entity entity = type == null ? null : type.create(this);
            if (entity != null) {
                entity.load((CompoundTag) t);
                addFreshEntity(entity);
            }
        }
        chunkSource.load(tag);
    }

    public BlockPos getSharedSpawnPos() {
        return spawnPos;
    }

    /**
     * The angle is ignored here, where Minecraft stores it with the spawn position in the level
     * data.
     */
    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        this.spawnPos = pos.immutable();
    }

    public void setDayTime(long time) {
        this.dayTime = time;
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    @Override
    public List<ServerPlayer> players() {
        return getPlayers(p -> true);
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> result = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof ServerPlayer player && !e.isRemoved() && filter.test(player)) {
                result.add(player);
            }
        }
        return result;
    }

    /** An entity joining starts being tracked by each player here; a player joining starts tracking each entity here. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (!super.addFreshEntity(entity)) {
            return false;
        }
        // Every other entity in the level counts, however far away it is; in Minecraft,
        // StartTracking fires only once an entity comes within a player's tracking range.
        for (Entity other : List.copyOf(entities)) {
            if (other != entity && other instanceof ServerPlayer tracker) {
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(tracker, entity));
            }
            if (other != entity && entity instanceof ServerPlayer player) {
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, other));
            }
        }
        return true;
    }

    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    public void addDuringTeleport(Entity entity) {
        addFreshEntity(entity);
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        // Only drops the player from the entity list: the reason is ignored and the player is not
        // marked removed, whereas Minecraft's version calls remove on the player with that reason.
        entities.remove(player);
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        // Sends nothing and returns the count of every live player in the level, whatever its
        // distance; Minecraft sends the particles to the players near the point and returns how
        // many it reached. The particleCalls counter exists only in this stub.
        particleCalls++;
        return players().size();
    }
}
