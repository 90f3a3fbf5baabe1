// Stand-in for the host's Entity: only what the mod uses.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private final int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private boolean onGround, noGravity, invulnerable, invisible, customNameVisible, shiftKeyDown, sprinting;
    /** While set (during a death), dropped items are collected here instead of joining the level. */
    protected java.util.Collection<ItemEntity> captureDrops;
    private Component customName;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private int remainingFireTicks;
    private int airSupply = 300;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    public int tickCount;
    public boolean hurtMarked;
    public boolean noPhysics;
    public float fallDistance;
    public int invulnerableTime;
    public float walkDist, walkDistO, yRotO, xRotO;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Position and rotation go under separate PosX/PosY/PosZ and YRot/XRot keys, and the
        // custom name below is saved as plain text, while Minecraft stores Pos and Rotation lists
        // and the name as JSON.
        tag.putDouble("PosX", x);
        tag.putDouble("PosY", y);
        tag.putDouble("PosZ", z);
        tag.putFloat("YRot", yRot);
        tag.putFloat("XRot", xRot);
        ListTag motion = new ListTag();
        for (double d : new double[] {deltaMovement.x, deltaMovement.y, deltaMovement.z}) {
            motion.add(new NumericTag(Tag.TAG_DOUBLE, d));
        }
        tag.put("Motion", motion);
        tag.putBoolean("OnGround", onGround);
        tag.putUUID("UUID", uuid);
        tag.putFloat("FallDistance", fallDistance);
        tag.putInt("Fire", remainingFireTicks);
        tag.putBoolean("NoGravity", noGravity);
        if (customName != null) {
            tag.putString("CustomName", customName.getString());
        }
        if (persistentData != null) {
            tag.put("ForgeData", persistentData.copy());
        }
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        setPos(tag.getDouble("PosX"), tag.getDouble("PosY"), tag.getDouble("PosZ"));
        yRot = tag.getFloat("YRot");
        xRot = tag.getFloat("XRot");
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        if (motion.size() == 3) {
            deltaMovement = new Vec3(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        }
        onGround = tag.getBoolean("OnGround");
        if (tag.hasUUID("UUID")) {
            uuid = tag.getUUID("UUID");
        }
        fallDistance = tag.getFloat("FallDistance");
        remainingFireTicks = tag.getInt("Fire");
        noGravity = tag.getBoolean("NoGravity");
        if (tag.contains("CustomName")) {
            customName = Component.literal(tag.getString("CustomName"));
        }
        if (tag.contains("ForgeData")) {
            persistentData = tag.getCompound("ForgeData");
        }
        readAdditionalSaveData(tag);
    }

    public void tick() {
        walkDistO = walkDist;
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        // Fire only counts down and burns here; this stub does not put fire out in water or light
        // it in lava, as Minecraft's base tick does.
        if (remainingFireTicks > 0) {
            if (fireImmune()) {
                remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            } else {
                if (remainingFireTicks % 20 == 0 && !level.isClientSide) {
                    hurt(damageSources().onFire(), 1.0F);
                }
                remainingFireTicks--;
            }
        }
        if (y < level.getMinBuildHeight() - 64) {
            onBelowWorld();
        }
    }

    protected void onBelowWorld() {
        discard();
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public double getGravity() {
        return noGravity ? 0.0 : getDefaultGravity();
    }

    /** Moves by the vector one axis at a time (y, x, z), each stopping at the first block with collision on its path. */
    public void move(MoverType type, Vec3 m) {
        double dy = m.y, dx = m.x, dz = m.z;
        boolean wasOnGround = onGround;
        onGround = false;
        if (!noPhysics) {
            dy = collide(bb, 1, m.y);
            dx = collide(bb.move(0, dy, 0), 0, m.x);
            dz = collide(bb.move(dx, dy, 0), 2, m.z);
            onGround = m.y <= 0 && collide(bb.move(dx, dy, dz), 1, -1.0E-4) > -1.0E-4;
            deltaMovement = new Vec3(dx != m.x ? 0 : deltaMovement.x, dy != m.y ? 0 : deltaMovement.y, dz != m.z ? 0 : deltaMovement.z);
        }
        walkDist += (float) Math.sqrt(m.x * m.x + m.z * m.z) * 0.6F;
        setPos(x + dx, y + dy, z + dz);
        if (onGround) {
            if (!wasOnGround && fallDistance > 0) {
                checkFallDamage(fallDistance);
            }
            fallDistance = 0;
        } else if (dy < 0) {
            fallDistance -= (float) dy;
        }
    }

    /** How far the box goes along the axis (0 x, 1 y, 2 z) before a block it does not already overlap stops it. */
    private double collide(AABB box, int axis, double d) {
        double[] min = {box.minX, box.minY, box.minZ}, max = {box.maxX, box.maxY, box.maxZ};
        int a = (axis + 1) % 3, b = (axis + 2) % 3;
        int[] cell = new int[3];
        for (int c = d > 0 ? Mth.ceil(max[axis] - 1.0E-7) : Mth.floor(min[axis] + 1.0E-7) - 1;
                d > 0 ? c < max[axis] + d : d < 0 && c + 1 > min[axis] + d; c += d > 0 ? 1 : -1) {
            cell[axis] = c;
            for (cell[a] = Mth.floor(min[a] + 1.0E-7); cell[a] <= Mth.floor(max[a] - 1.0E-7); cell[a]++) {
                for (cell[b] = Mth.floor(min[b] + 1.0E-7); cell[b] <= Mth.floor(max[b] - 1.0E-7); cell[b]++) {
                    if (isSolid(new BlockPos(cell[0], cell[1], cell[2]))) {
                        return d > 0 ? c - max[axis] : c + 1 - min[axis];
                    }
                }
            }
        }
        return d;
    }

    protected void checkFallDamage(float distance) {
    }

    protected boolean isSolid(BlockPos pos) {
        // Any block whose collision shape is not empty counts as a full cube here, while Minecraft
        // collides with the shape itself, so slabs, stairs and fences stop movement at the whole
        // block's edge.
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public RandomSource getRandom() {
        return random;
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    public MinecraftServer getServer() {
        return level == null ? null : level.getServer();
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public boolean isInvulnerableTo(DamageSource source) {
        return isRemoved() || invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                && !source.isCreativePlayer() || fireImmune() && source.is(DamageTypeTags.IS_FIRE);
    }

    public boolean fireImmune() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isAlliedTo(Entity other) {
        return false;
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void sendSystemMessage(Component message) {
    }

    public void startSeenByPlayer(ServerPlayer player) {
    }

    public void stopSeenByPlayer(ServerPlayer player) {
    }

    // Position and motion

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getEyeY() {
        return y + type.getHeight() * 0.85;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public int getBlockX() {
        return Mth.floor(x);
    }

    public int getBlockY() {
        return Mth.floor(y);
    }

    public int getBlockZ() {
        return Mth.floor(z);
    }

    public double getRandomX(double scale) {
        return x + getBbWidth() * (2.0 * random.nextDouble() - 1.0) * scale;
    }

    public double getRandomZ(double scale) {
        return z + getBbWidth() * (2.0 * random.nextDouble() - 1.0) * scale;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        double w = getBbWidth() / 2.0;
        this.bb = new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public void moveTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public void moveTo(Vec3 pos) {
        setPos(pos);
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 m) {
        this.deltaMovement = m;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Vec3 getLookAngle() {
        float p = xRot * Mth.DEG_TO_RAD, w = -yRot * Mth.DEG_TO_RAD;
        float c = Mth.cos(p);
        return new Vec3(Mth.sin(w) * c, -Mth.sin(p), Mth.cos(w) * c);
    }

    public Vec3 getForward() {
        return getLookAngle();
    }

    public Direction getDirection() {
        Direction[] horizontal = {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST};
        return horizontal[Mth.floor(yRot / 90.0 + 0.5) & 3];
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 v) {
        return distanceToSqr(v.x, v.y, v.z);
    }

    public double distanceToSqr(Entity e) {
        return distanceToSqr(e.x, e.y, e.z);
    }

    public float distanceTo(Entity e) {
        return (float) Math.sqrt(distanceToSqr(e));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public void resetFallDistance() {
        fallDistance = 0;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    // Fluids, fire, air

    public boolean isInWater() {
        // Only the block at the feet position is checked, and only the water block itself, while
        // Minecraft uses the fluid state and its height over the whole box, so waterlogged blocks
        // count there.
        return level.getBlockState(blockPosition()).is(Blocks.WATER);
    }

    public boolean isInWaterOrBubble() {
        return isInWater();
    }

    public boolean isInWaterOrRain() {
        // Rain and bubble columns are ignored in this stub, unlike Minecraft.
        return isInWater();
    }

    public boolean isUnderWater() {
        return level.getBlockState(BlockPos.containing(x, getEyeY(), z)).is(Blocks.WATER);
    }

    public boolean isInLava() {
        return level.getBlockState(blockPosition()).is(Blocks.LAVA);
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, Mth.floor(seconds * 20.0F));
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0 && !fireImmune();
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int air) {
        this.airSupply = air;
    }

    // State flags

    public boolean isPassenger() {
        // Nothing ever rides in this stub, so this is always false and stopRiding does nothing,
        // while Minecraft tracks the vehicle.
        return false;
    }

    public void stopRiding() {
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSpectator() {
        return false;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    // Names

    public void setCustomName(Component name) {
        this.customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public Component getName() {
        return customName != null ? customName : Component.translatable(type.getDescriptionId());
    }

    public Component getDisplayName() {
        return getName();
    }

    // Drops and removal

    public ItemEntity spawnAtLocation(ItemStack stack) {
        if (stack.isEmpty() || level.isClientSide) {
            return null;
        }
        // No pickup delay is set on the dropped item here, unlike Minecraft, which gives it the
        // default delay.
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        if (captureDrops != null) {
            captureDrops.add(item);
        } else {
            level.addFreshEntity(item);
        }
        return item;
    }

    public ItemEntity spawnAtLocation(ItemLike item) {
        return spawnAtLocation(new ItemStack(item));
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        // Only the reason is recorded and the level is not told, so a removed entity stays in it,
        // unlike Minecraft, which also takes it out of the level.
        if (removalReason == null) {
            removalReason = reason;
        }
    }

    public void unsetRemoved() {
        removalReason = null;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION;
    }
}
