/*
 * Gives story NPCs a base mob class that makes each instance persistent, floats it in water and
 * turns it toward nearby players. It also carries two flags saved with the entity. Hostile mode is
 * a plain field on this instance and is not synced. The young-prologue flag lives in synced entity
 * data, so clients see it. Both flags are written to and read back from NBT, so they survive
 * reloads.
 */
package com.welrato.trusting.entity.npc;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Base of the campaign's story NPCs. They never despawn, float in water and look at nearby
 * players. Two flags are shared by them: hostile mode, which the Lantern Guard fights in, and the
 * young look of the prologue memory, which the client renderer reads.
 */
public abstract class AbstractStoryNpc extends PathfinderMob {

    /**
     * This is defined against AbstractStoryNpc, so every subclass shares this one data slot.
     */
    private static final EntityDataAccessor<Boolean> DATA_YOUNG_PROLOGUE =
            SynchedEntityData.defineId(AbstractStoryNpc.class, EntityDataSerializers.BOOLEAN);

    /**
     * This value is not synced, so a client-side copy keeps its own value, which is false unless
     * set there.
     */
    private boolean hostileMode = false;

    protected AbstractStoryNpc(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Marking the entity as persistence-required stops it from despawning, however far away
        // the players are.
        this.setPersistenceRequired();
    }

    /**
     * Shared by every story NPC type. Attack damage is for NPCs that fight, such as the Lantern
     * Guard; follow range is how far their targeting reaches.
     */
    public static AttributeSupplier.Builder createNpcAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.25D)
                .add(Attributes.ATTACK_DAMAGE, 4.0D)
                .add(Attributes.FOLLOW_RANGE, 24.0D);
    }

    @Override
    protected void registerGoals() {
        // Floating, at priority 0, outranks every other goal. Looking at a player within 8 blocks,
        // at priority 8, is the lower of the two.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // super runs first so the parent's synced values are defined along with this one.
        super.defineSynchedData(builder);
        builder.define(DATA_YOUNG_PROLOGUE, false);
    }

    public boolean isHostileMode() {
        return hostileMode;
    }

    public void setHostileMode(boolean hostileMode) {
        this.hostileMode = hostileMode;
    }

    public boolean isYoungPrologue() {
        return entityData.get(DATA_YOUNG_PROLOGUE);
    }

    public void setYoungPrologue(boolean young) {
        entityData.set(DATA_YOUNG_PROLOGUE, young);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("HostileMode", hostileMode);
        tag.putBoolean("YoungPrologue", isYoungPrologue());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Missing keys read as false, so a tag saved without them loads as not hostile and not
        // young.
        hostileMode = tag.getBoolean("HostileMode");
        setYoungPrologue(tag.getBoolean("YoungPrologue"));
    }
}
