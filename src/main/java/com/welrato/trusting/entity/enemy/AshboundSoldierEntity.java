/*
 * A melee monster for the campaign that restyles itself by where it stands: in the Floating Isles
 * dimension, bands of x pick a realm variant that sets its name, stats, gear, on-hit effect, aggro
 * sound, particles and extra loot. Inside a circle around x 3000 it also stops treating
 * Cinder-aligned entities as enemies, through public static helpers that accept any Mob. On the
 * server, aiStep recomputes the variant, drops allied targets, emits particles and lays ash
 * carpet, and setTarget recomputes the variant when a new target is taken. On death it credits
 * island patrol kills in CampaignSavedData, removes leftover soldiers once a quota is reached, and
 * completes the act-one ambush objective.
 */
package com.welrato.trusting.entity.enemy;

import com.welrato.trusting.data.CampaignAct;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.dialogue.DialogueRegistry;
import com.welrato.trusting.entity.boss.CinderBossEntity;
import com.welrato.trusting.entity.boss.OrrinBossEntity;
import com.welrato.trusting.entity.npc.DaxNpc;
import com.welrato.trusting.entity.npc.LanternGuardNpc;
import com.welrato.trusting.entity.npc.RebelScoutNpc;
import com.welrato.trusting.entity.npc.SeraNpc;
import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.registry.ModDamageTypes;
import com.welrato.trusting.registry.ModItems;
import com.welrato.trusting.world.FloatingIslesDimension;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class AshboundSoldierEntity extends Monster {
    /**
     * One value per x band of the Floating Isles dimension; DEFAULT covers other dimensions and
     * positions between bands. realmVariant is not written by addAdditionalSaveData, so after
     * loading it starts as DEFAULT and the next server aiStep recomputes it.
     */
    private enum RealmVariant {
        DEFAULT,
        CINDER,
        TIDE,
        QUARRY,
        GALE,
        ROYAL
    }

    /**
     * Persisted flag. In die, a kill of a scripted ambusher counts only other scripted ambushers
     * as remaining.
     */
    private boolean scriptedAmbush = false;
    private RealmVariant realmVariant = RealmVariant.DEFAULT;
    /**
     * Persisted and used only for the raider name. That name survives while the variant stays
     * DEFAULT, because setRealmVariant returns early on an unchanged variant; entering a band
     * replaces it with the band's name.
     */
    private boolean prologueRaider;

    /**
     * Name and gear match what setRealmVariant applies for DEFAULT, so a soldier outside every
     * band needs no re-equip.
     */
    public AshboundSoldierEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.setCustomName(Component.translatable("entity.ashes.ashbound_soldier"));
        this.setCustomNameVisible(true);
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        this.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.CHAINMAIL_CHESTPLATE));
    }

    public boolean isScriptedAmbush() {
        return scriptedAmbush;
    }

    public void setScriptedAmbush(boolean scriptedAmbush) {
        this.scriptedAmbush = scriptedAmbush;
    }

    public void setPrologueRaider() {
        this.prologueRaider = true;
        this.setCustomName(Component.translatable("entity.ashes.ashbound_raider"));
    }

    /**
     * Reads dimension and x directly instead of realmVariant, which only the server updates, and
     * tests the same bands in the same order as updateRealmVariant. Example: x = 1100 gives |1100
     * - 1000| = 100 <= 180, so slag; x = 1200 misses every band and falls back to the default
     * texture.
     */
    public String getRealmTextureName() {
        if (!this.level().dimension().equals(FloatingIslesDimension.DIMENSION_KEY)) return "ashbound_soldier";
        double x = this.getX();
        if (x >= 2800 && x <= 3200) return "ashbound_muzzled_gilt";
        if (Math.abs(x - 1000.0) <= 180.0) return "ashbound_muzzled_slag";
        if (Math.abs(x - 1500.0) <= 180.0) return "ashbound_muzzled_brine";
        if (Math.abs(x - 2000.0) <= 180.0) return "ashbound_muzzled_stone";
        if (Math.abs(x - 2500.0) <= 180.0) return "ashbound_muzzled_gale";
        return "ashbound_soldier";
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Missing keys read back as false, so soldiers saved without these tags load as neither
        // ambushers nor raiders.
        tag.putBoolean("AshesScriptedAmbush", scriptedAmbush);
        tag.putBoolean("AshesPrologueRaider", prologueRaider);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        scriptedAmbush = tag.getBoolean("AshesScriptedAmbush");
        prologueRaider = tag.getBoolean("AshesPrologueRaider");
        // The name must be reapplied here because the constructor has already set the soldier
        // name.
        if (prologueRaider) this.setCustomName(Component.translatable("entity.ashes.ashbound_raider"));
    }

    /**
     * A circle of radius 160 around (3000, 0) in x and z, in the Floating Isles only; null gives
     * false. It is narrower than the ROYAL band: x = 3180, z = 0 is ROYAL, but its distance is
     * 180, so it lies outside this realm.
     */
    public static boolean isCrownAlliedRealm(LivingEntity entity) {
        return entity != null
                && entity.level().dimension().equals(FloatingIslesDimension.DIMENSION_KEY)
                && Math.hypot(entity.getX() - 3000.0, entity.getZ()) <= 160.0;
    }

    /** True when the mob is in the Crown realm and the given player has stood with Cinder. */
    public static boolean isPlayerStandingWithCinder(Mob mob, Player player) {
        // Returns false on the client, without a server, or for a null player, before it touches
        // saved data. Only after the realm check does it read the per-player flag, through
        // getOrCreatePlayerData.
        if (!(mob.level() instanceof ServerLevel serverLevel)
                || serverLevel.getServer() == null
                || player == null) {
            return false;
        }
        if (!isCrownAlliedRealm(mob)) return false;
        return CampaignSavedData.get(serverLevel.getServer())
                .getOrCreatePlayerData(player.getUUID())
                .hasStoodWithCinder();
    }

    /**
     * Every rule needs self inside the Crown circle. Other soldiers and dreadknights count as
     * allies with no player condition, Cinder only while isAllied, and a player only through its
     * own saved flag.
     */
    public static boolean isCrownAllyWithCinder(Mob self, Entity other) {
        if (other == null || !isCrownAlliedRealm(self)) return false;
        if (other instanceof AshboundSoldierEntity || other instanceof AshboundDreadknightEntity) return true;
        if (other instanceof CinderBossEntity cinder && cinder.isAllied()) return true;
        if (other instanceof Player player
                && isPlayerStandingWithCinder(self, player)) {
            return true;
        }
        // Rebel NPCs only count as allies while a player allied with Cinder is nearby.
        if (other instanceof SeraNpc || other instanceof RebelScoutNpc || other instanceof DaxNpc) {
            return hasNearbyAlliedCrownPlayer(self);
        }
        return false;
    }

    /**
     * Scans players within 96 blocks of the bounding box. Each one goes through
     * isPlayerStandingWithCinder, which repeats the realm check and reads saved data, so the cost
     * grows with the number of nearby players.
     */
    public static boolean hasNearbyAlliedCrownPlayer(Mob mob) {
        if (!(mob.level() instanceof ServerLevel serverLevel) || !isCrownAlliedRealm(mob)) return false;
        for (Player player : serverLevel.getEntitiesOfClass(
                Player.class,
                mob.getBoundingBox().inflate(96.0))) {
            if (isPlayerStandingWithCinder(mob, player)) return true;
        }
        return false;
    }

    /** Drops the current target, and its hurt-by memory, when that target counts as a Crown ally. */
    public static void clearAlliedAggroIfNeeded(Mob mob) {
        // The hurt-by memory is cleared so HurtByTargetGoal has no attacker to reacquire, and
        // navigation is stopped so the mob does not keep walking toward the dropped target.
        LivingEntity currentTarget = mob.getTarget();
        if (currentTarget == null || !isCrownAllyWithCinder(mob, currentTarget)) return;
        mob.setTarget(null);
        mob.setLastHurtByMob(null);
        mob.setLastHurtByPlayer(null);
        mob.getNavigation().stop();
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // canAttack, isAlliedTo and setTarget share one predicate, so vanilla targeting, team
        // checks and direct assignment agree on who is an ally.
        if (isCrownAllyWithCinder(this, target)) return false;
        return super.canAttack(target);
    }

    @Override
    public boolean isAlliedTo(Entity entity) {
        if (isCrownAllyWithCinder(this, entity)) return true;
        return super.isAlliedTo(entity);
    }

    @Override
    public void setTarget(LivingEntity target) {
        // An allied target is replaced by null rather than ignored, which also clears any target
        // already held.
        if (isCrownAllyWithCinder(this, target)) {
            super.setTarget(null);
            return;
        }
        // Only a non-null target that differs from the current one counts as new, so reassigning
        // the same target plays no sound. The variant is refreshed before the switch so the sound
        // matches the band the mob stands in now.
        boolean newAggro = target != null && target != this.getTarget();
        if (newAggro && this.level() instanceof ServerLevel) {
            updateRealmVariant();
        }
        super.setTarget(target);
        if (newAggro && this.level() instanceof ServerLevel serverLevel) {
            switch (realmVariant) {
                case CINDER -> serverLevel.playSound(null, this.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 0.7f, 0.8f);
                case TIDE -> serverLevel.playSound(null, this.blockPosition(), SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT, SoundSource.HOSTILE, 0.8f, 0.7f);
                case QUARRY -> serverLevel.playSound(null, this.blockPosition(), SoundEvents.STONE_BREAK, SoundSource.HOSTILE, 0.8f, 0.55f);
                case GALE -> serverLevel.playSound(null, this.blockPosition(), SoundEvents.ELYTRA_FLYING, SoundSource.HOSTILE, 0.6f, 0.7f);
                case ROYAL -> serverLevel.playSound(null, this.blockPosition(), SoundEvents.BEACON_AMBIENT, SoundSource.HOSTILE, 0.6f, 0.65f);
                default -> serverLevel.playSound(null, this.blockPosition(), SoundEvents.CHAIN_HIT, SoundSource.HOSTILE, 0.7f, 0.75f);
            }
        }
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // On the server this bypasses super.doHurtTarget: it deals the custom ASHBOUND_STRIKE
        // damage, using the attack attribute or 4.5 when the attribute is absent, then applies a
        // variant effect only if the hit landed on a living entity. TIDE gives 50 ticks of
        // slowness at amplifier 0, QUARRY lifts by 0.12, and CINDER sets the target on fire for
        // two seconds.
        if (isCrownAllyWithCinder(this, target)) return false;
        if (this.level() instanceof ServerLevel serverLevel) {
            float dmg = this.getAttributes().hasAttribute(Attributes.ATTACK_DAMAGE)
                    ? (float) getAttributeValue(Attributes.ATTACK_DAMAGE)
                    : 4.5f;
            boolean hit = target.hurt(ModDamageTypes.source(serverLevel, ModDamageTypes.ASHBOUND_STRIKE, this), dmg);
            if (hit && target instanceof LivingEntity living) {
                switch (realmVariant) {
                    case CINDER -> living.igniteForSeconds(2.0f);
                    case TIDE -> living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 50, 0));
                    case QUARRY -> living.push(0.0, 0.12, 0.0);
                    case GALE -> {
                        // Pushes the target 0.45 away horizontally plus 0.28 up. If both stand at
                        // the same point, normalize yields a zero vector and only the lift
                        // remains. hurtMarked makes the server send the new velocity to the
                        // client.
                        Vec3 gust = living.position().subtract(this.position()).normalize().scale(0.45);
                        living.push(gust.x, 0.28, gust.z);
                        living.hurtMarked = true;
                    }
                    default -> {}
                }
            }
            return hit;
        }
        // Client path: it only defers to vanilla when the attack attribute exists.
        return this.getAttributes().hasAttribute(Attributes.ATTACK_DAMAGE) && super.doHurtTarget(target);
    }

    /**
     * These base values equal the DEFAULT values in setRealmVariant. That method also needs
     * knockback resistance, which comes from the inherited monster attributes.
     */
    public static AttributeSupplier.Builder createSoldierAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 24.0)
                .add(Attributes.MOVEMENT_SPEED, 0.29)
                .add(Attributes.ATTACK_DAMAGE, 4.5)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected void registerGoals() {
        // Swimming comes first, then melee at 1.15 speed, then strolling and looking at players.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.15, false));
        this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 10.0f));
        // Revenge targeting comes first. Orrin and hostile lantern guards become targets only
        // while a Cinder-aligned player is near, and players last, unless they count as allies.
        // Each target goal checks on average every 10 ticks and needs line of sight.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, OrrinBossEntity.class, 10, true, false,
                target -> hasNearbyAlliedCrownPlayer(this)));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this,
                LanternGuardNpc.class, 10, true, false,
                target -> target instanceof LanternGuardNpc lanternGuard
                        && lanternGuard.isHostileMode()
                        && hasNearbyAlliedCrownPlayer(this)));
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                target -> !isCrownAllyWithCinder(this, target)));
    }

    @Override
    public void aiStep() {
        // Order matters: the variant is updated first so the ally clearing and particles use the
        // current band.
        super.aiStep();
        if (this.level().isClientSide()) return;
        updateRealmVariant();
        clearAlliedAggroIfNeeded(this);
        emitRealmParticles();
        // While it has a target and is on the ground, it places ash carpet once every 45 ticks,
        // and only into an air block that rests on a non-air block.
        if (this.getTarget() == null || !this.onGround() || this.tickCount % 45 != 0) return;
        BlockPos pos = this.blockPosition();
        if (this.level().getBlockState(pos).isAir() && !this.level().getBlockState(pos.below()).isAir()) {
            this.level().setBlockAndUpdate(pos, ModBlocks.ASH_CARPET.get().defaultBlockState());
        }
    }

    /**
     * ROYAL (2800 to 3200) is tested first; the other bands are 820 to 1180, 1320 to 1680, 1820 to
     * 2180 and 2320 to 2680, so none overlap. Example: x = 2450 gives |2450 - 2500| = 50, so GALE.
     */
    private void updateRealmVariant() {
        if (!this.level().dimension().equals(FloatingIslesDimension.DIMENSION_KEY)) {
            setRealmVariant(RealmVariant.DEFAULT);
            return;
        }
        double x = this.getX();
        RealmVariant next = RealmVariant.DEFAULT;
        if (x >= 2800 && x <= 3200) next = RealmVariant.ROYAL;
        else if (Math.abs(x - 1000.0) <= 180.0) next = RealmVariant.CINDER;
        else if (Math.abs(x - 1500.0) <= 180.0) next = RealmVariant.TIDE;
        else if (Math.abs(x - 2000.0) <= 180.0) next = RealmVariant.QUARRY;
        else if (Math.abs(x - 2500.0) <= 180.0) next = RealmVariant.GALE;
        setRealmVariant(next);
    }

    /**
     * The early return keeps the per-tick call from re-equipping the mob and renaming it every
     * tick. realmVariant is assigned before the null check, so on-hit effects, sounds and
     * particles follow the new band even if a missing attribute stops the name, stat and gear
     * changes below.
     */
    private void setRealmVariant(RealmVariant variant) {
        if (realmVariant == variant) return;
        realmVariant = variant;
        AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
        AttributeInstance damage = this.getAttribute(Attributes.ATTACK_DAMAGE);
        AttributeInstance knockback = this.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        if (speed == null || damage == null || knockback == null) return;

        String key = switch (variant) {
            case CINDER -> "entity.ashes.muzzled.slag";
            case TIDE -> "entity.ashes.muzzled.brine";
            case QUARRY -> "entity.ashes.muzzled.stone";
            case GALE -> "entity.ashes.muzzled.gale";
            case ROYAL -> "entity.ashes.muzzled.gilt";
            default -> "entity.ashes.ashbound_soldier";
        };
        this.setCustomName(Component.translatable(key));

        // Base values are overwritten on every change. Example: GALE gives speed 0.38, damage 4.5
        // and no knockback resistance; QUARRY gives 0.29, 6.0 and 0.45; ROYAL gives 0.29, 6.0 and
        // 0.0.
        speed.setBaseValue(variant == RealmVariant.GALE ? 0.38 : 0.29);
        damage.setBaseValue(switch (variant) {
            case QUARRY, ROYAL -> 6.0;
            default -> 4.5;
        });
        knockback.setBaseValue(variant == RealmVariant.QUARRY ? 0.45 : 0.0);

        // Each branch sets head, chest and main hand, so no gear from the previous variant
        // lingers; DEFAULT empties the head slot.
        switch (variant) {
            case CINDER -> {
                this.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.GOLDEN_HELMET));
                this.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.GOLDEN_CHESTPLATE));
                this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.GOLDEN_SWORD));
            }
            case TIDE -> {
                this.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.TURTLE_HELMET));
                this.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.DIAMOND_CHESTPLATE));
                this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.TRIDENT));
            }
            case QUARRY -> {
                this.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
                this.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.NETHERITE_CHESTPLATE));
                this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
            }
            case GALE -> {
                this.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LEATHER_HELMET));
                this.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.CHAINMAIL_CHESTPLATE));
                this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
            }
            case ROYAL -> {
                this.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.GOLDEN_HELMET));
                this.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.NETHERITE_CHESTPLATE));
                this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.GOLDEN_SWORD));
            }
            default -> {
                this.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
                this.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.CHAINMAIL_CHESTPLATE));
                this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
            }
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // A null ambient sound keeps the soldier silent while idle; hurt and death both play a
        // chain hit.
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.CHAIN_HIT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.CHAIN_HIT;
    }

    private void emitRealmParticles() {
        // Runs every 8 ticks. sendParticles broadcasts to clients, with a count, an x, y and z
        // spread, and a speed for each type. DEFAULT shows nothing.
        if (!(this.level() instanceof ServerLevel serverLevel) || this.tickCount % 8 != 0) return;
        switch (realmVariant) {
            case CINDER -> serverLevel.sendParticles(ParticleTypes.FLAME, this.getX(), this.getY() + 1.0, this.getZ(), 2, 0.25, 0.4, 0.25, 0.015);
            case TIDE -> serverLevel.sendParticles(ParticleTypes.DRIPPING_WATER, this.getX(), this.getY() + 1.0, this.getZ(), 2, 0.25, 0.45, 0.25, 0.0);
            case QUARRY -> serverLevel.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.BASALT.defaultBlockState()), this.getX(), this.getY() + 0.8, this.getZ(), 2, 0.25, 0.35, 0.25, 0.05);
            case GALE -> serverLevel.sendParticles(ParticleTypes.CLOUD, this.getX(), this.getY() + 0.8, this.getZ(), 2, 0.3, 0.3, 0.3, 0.015);
            case ROYAL -> serverLevel.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY() + 1.6, this.getZ(), 1, 0.2, 0.25, 0.2, 0.005);
            default -> {}
        }
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource damageSource, boolean recentlyHit) {
        // Adds one drop beyond the loot table, chosen by x alone without checking the dimension.
        // Inside a band it drops 1 or 2 of that band's item, since nextInt(2) is 0 or 1.
        // Elsewhere, including the ROYAL band, it drops one of the four items, each with a chance
        // of 1 in 4.
        super.dropCustomDeathLoot(level, damageSource, recentlyHit);
        double x = this.getX();
        int count = 1 + this.getRandom().nextInt(2);
        ItemStack drop;
        if (Math.abs(x - 1000.0) <= 180.0) {
            drop = new ItemStack(ModItems.CHARRED_ASH.get(), count);
        } else if (Math.abs(x - 1500.0) <= 180.0) {
            drop = new ItemStack(ModItems.SUNKEN_PRISM.get(), count);
        } else if (Math.abs(x - 2000.0) <= 180.0) {
            drop = new ItemStack(ModItems.MEMORY_SHARD.get(), count);
        } else if (Math.abs(x - 2500.0) <= 180.0) {
            drop = new ItemStack(ModItems.STORM_FEATHER.get(), count);
        } else {
            drop = switch (this.getRandom().nextInt(4)) {
                case 0 -> new ItemStack(ModItems.CHARRED_ASH.get(), 1);
                case 1 -> new ItemStack(ModItems.SUNKEN_PRISM.get(), 1);
                case 2 -> new ItemStack(ModItems.MEMORY_SHARD.get(), 1);
                default -> new ItemStack(ModItems.STORM_FEATHER.get(), 1);
            };
        }
        this.spawnAtLocation(drop);
    }

    /**
     * Credits island patrol kills to the killing player, clears leftover patrol soldiers once the
     * quota is met, and completes the Cinder ambush objective when no ambushers remain nearby.
     */
    @Override
    public void die(DamageSource damageSource) {
        // Only server-side kills whose source entity is a ServerPlayer are credited, so
        // environmental deaths skip all campaign logic.
        super.die(damageSource);
        if (!(this.level() instanceof ServerLevel serverLevel)) return;
        if (!(damageSource.getEntity() instanceof ServerPlayer player) || player.getServer() == null) return;
        CampaignSavedData savedData = CampaignSavedData.get(player.getServer());
        String islandId = resolveTargetIslandForCredit(player);
        int requiredKills = requiredKillsForIsland(islandId);
        // The count is read before the mutation so the code can detect the kill that crosses the
        // quota. For cinder_reach, which needs 8, the kill that moves the count from 7 to 8
        // triggers the cleared branch. Later kills leave the island count at 8, add to the total
        // instead, and show 8/8.
        int prevKills = islandId != null
                ? savedData.getOrCreatePlayerData(player.getUUID()).getIslandKills(islandId)
                : 0;
        savedData.mutateAndSync(player, d -> {
            if (islandId != null && d.getIslandKills(islandId) < requiredKills) {
                d.incrementIslandKills(islandId);
            } else {
                d.incrementTotalAshboundKilled();
            }
        });
        PlayerCampaignData data = savedData.getOrCreatePlayerData(player.getUUID());
        if (islandId != null && requiredKills > 0) {
            int kills = data.getIslandKills(islandId);
            if (prevKills < requiredKills && kills >= requiredKills) {
                Component islandComp = Component.translatable("isle.ashes." + islandId);
                serverLevel.playSound(null, player.blockPosition(), SoundEvents.BELL_RESONATE, SoundSource.PLAYERS, 1.0f, 1.15f);
                player.displayClientMessage(Component.translatable(
                        "message.ashes.patrol_cleared",
                        islandComp, requiredKills, requiredKills), true);
                // The sweep box reaches 95 blocks in every direction from the island center, in
                // the level where this soldier died. discard removes leftovers without calling
                // die, so they drop no loot and earn no credit.
                BlockPos islandCenter = centerForIsland(islandId);
                AABB sweepBox = new AABB(islandCenter).inflate(95.0);
                for (AshboundSoldierEntity leftover : serverLevel.getEntitiesOfClass(
                        AshboundSoldierEntity.class, sweepBox, e -> e != this && e.isAlive())) {
                    serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE,
                            leftover.getX(), leftover.getY() + 1, leftover.getZ(), 12, 0.35, 0.5, 0.35, 0.03);
                    serverLevel.sendParticles(ParticleTypes.ASH,
                            leftover.getX(), leftover.getY() + 1, leftover.getZ(), 14, 0.4, 0.5, 0.4, 0.02);
                    leftover.discard();
                }
            } else {
                player.displayClientMessage(Component.translatable(
                        "message.ashes.patrol_defeated",
                        Math.min(kills, requiredKills), requiredKills), true);
            }
        }
        // During ACT1_FIRE, until the objective is done, the code checks for soldiers within 48
        // blocks. If this soldier was a scripted ambusher, only living scripted ambushers count;
        // otherwise any living soldier counts. When none remain, the objective completes and
        // Sera's dialogue opens.
        if (data.getCurrentAct() == CampaignAct.ACT1_FIRE
                && !data.hasObjective("cinder_ambush_cleared")) {
            List<AshboundSoldierEntity> remaining = serverLevel.getEntitiesOfClass(
                    AshboundSoldierEntity.class,
                    this.getBoundingBox().inflate(48),
                    e -> e != this && e.isAlive()
                            && (!this.isScriptedAmbush() || e.isScriptedAmbush()));
            if (remaining.isEmpty()) {
                savedData.mutateAndSync(player, d -> d.completeObjective("cinder_ambush_cleared"));
                DialogueRegistry.openDialogue(player, "sera_cinder_to_citadel");
            }
        }
    }

    private static String displayNameForIsland(String islandId) {
        // Maps each island id to an English name, with "Island" as the fallback.
        return switch (islandId) {
            case "cinder_reach" -> "Cinder Reach";
            case "drowned_mercy" -> "Drowned Mercy";
            case "hollowstone" -> "Hollowstone";
            case "windless_heights" -> "Windless Heights";
            default -> "Island";
        };
    }

    private static BlockPos centerForIsland(String islandId) {
        // Any id other than the three listed, cinder_reach included, maps to the Cinder Reach
        // center at x 1000.
        return switch (islandId) {
            case "drowned_mercy" -> new BlockPos(1500, 100, 0);
            case "hollowstone" -> new BlockPos(2000, 100, 0);
            case "windless_heights" -> new BlockPos(2500, 130, 0);
            default -> new BlockPos(1000, 100, 0);
        };
    }

    /**
     * In the Overworld, credit follows campaign progress: ACT1_FIRE, or a missing boss_emberwarden
     * objective, gives cinder_reach, and later acts map to their islands. Any other act gives
     * null, which routes the kill to the total counter. In any other dimension the island comes
     * from x alone; for example, x = 2100 gives hollowstone, while the ROYAL band gives null.
     */
    private String resolveTargetIslandForCredit(ServerPlayer player) {
        if (this.level().dimension().equals(Level.OVERWORLD)) {
            PlayerCampaignData data = CampaignSavedData.get(player.getServer()).getOrCreatePlayerData(player.getUUID());
            if (data.getCurrentAct() == CampaignAct.ACT1_FIRE
                    || !data.hasObjective("boss_emberwarden")) return "cinder_reach";
            if (data.getCurrentAct() == CampaignAct.ACT2_WATER) return "drowned_mercy";
            if (data.getCurrentAct() == CampaignAct.ACT2_EARTH) return "hollowstone";
            if (data.getCurrentAct() == CampaignAct.ACT3_AIR) return "windless_heights";
            return null;
        }
        return resolveIslandId(this.getX());
    }

    private static String resolveIslandId(double x) {
        if (Math.abs(x - 1000.0) <= 180.0) return "cinder_reach";
        if (Math.abs(x - 1500.0) <= 180.0) return "drowned_mercy";
        if (Math.abs(x - 2000.0) <= 180.0) return "hollowstone";
        if (Math.abs(x - 2500.0) <= 180.0) return "windless_heights";
        return null;
    }

    private static int requiredKillsForIsland(String islandId) {
        // A quota of 0 makes die skip the patrol messages; only the four island ids have a quota.
        if (islandId == null) return 0;
        return switch (islandId) {
            case "cinder_reach" -> 8;
            case "drowned_mercy", "hollowstone" -> 10;
            case "windless_heights" -> 12;
            default -> 0;
        };
    }
}
