/*
 * Applies and reads elemental primers and runs water-against-fire effects on the server. The three
 * apply methods pass a fixed 120-tick duration to ElementalSynergyHandler.trackPrimer. The
 * is-checks read game-time stamps from an entity's persistent data and compare them with the
 * level's current game time. applyWaterWorldEffects sweeps a sphere of blocks through
 * processWaterAtBlock and totals its per-block counts to pick sounds, then douses living entities
 * in a box around the centre. Projectile clashes, fire-projectile detection and watered-block
 * checks serve spell-hit code, and the last two methods delegate to ElementalSynergyHandler.
 */
package com.welrato.trusting.element;

import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.entity.npc.AbstractStoryNpc;
import com.welrato.trusting.entity.projectile.ElementProjectileEntity;
import com.welrato.trusting.registry.ModTags;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Fireball;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Reaction bridge. Gameplay synergies are driven by {@link ElementalSynergyHandler}.
 */
public final class ElementalReactionHandler {
    /**
     * Persistent-data keys holding a game-time tick; the matching is-check treats the state as
     * active while that tick is at or after the level's current game time.
     */
    public static final String TAG_WET_UNTIL = "ashes:wet_until";
    public static final String TAG_BURNING_UNTIL = "ashes:burning_until";
    public static final String TAG_EARTHEN_UNTIL = "ashes:earthen_until";
    /**
     * Primer length handed to trackPrimer; at the usual 20 ticks per second this is six seconds.
     */
    public static final long PRIMER_DURATION_TICKS = 120L;

    private ElementalReactionHandler() {
    }

    public static void applyWetPrimer(LivingEntity target, ServerLevel level) {
        ElementalSynergyHandler.trackPrimer(target, level, ElementType.WATER, PRIMER_DURATION_TICKS);
    }

    public static void applyBurningPrimer(LivingEntity target, ServerLevel level) {
        ElementalSynergyHandler.trackPrimer(target, level, ElementType.FIRE, PRIMER_DURATION_TICKS);
    }

    public static void applyEarthenPrimer(LivingEntity target, ServerLevel level) {
        ElementalSynergyHandler.trackPrimer(target, level, ElementType.EARTH, PRIMER_DURATION_TICKS);
    }

    /**
     * Standing in water counts as wet even with no stored stamp; dead or null entities are never
     * wet.
     */
    public static boolean isWet(LivingEntity entity, ServerLevel level) {
        if (entity == null || !entity.isAlive()) {
            return false;
        }
        if (entity.isInWater()) {
            return true;
        }
        return entity.getPersistentData().getLong(TAG_WET_UNTIL) >= level.getGameTime();
    }

    /**
     * Water takes precedence: an entity in water is never burning, even if it is on fire or holds
     * an unexpired stamp.
     */
    public static boolean isBurning(LivingEntity entity, ServerLevel level) {
        if (entity == null || !entity.isAlive() || entity.isInWater()) {
            return false;
        }
        if (entity.isOnFire()) {
            return true;
        }
        return entity.getPersistentData().getLong(TAG_BURNING_UNTIL) >= level.getGameTime();
    }

    /**
     * Unlike the other two checks, only the stored stamp counts here; no world condition makes an
     * entity earthen.
     */
    public static boolean isEarthen(LivingEntity entity, ServerLevel level) {
        return entity != null
                && entity.isAlive()
                && entity.getPersistentData().getLong(TAG_EARTHEN_UNTIL) >= level.getGameTime();
    }

    /**
     * Within {@code radius} of {@code center}: lava hardens, fire is extinguished,
     * farmland rewets, and every living target in range is doused — even when unprimed.
     */
    public static void applyWaterWorldEffects(ServerLevel level, Vec3 center, double radius) {
        // The block scan covers a cube of side 2*range+1 and keeps only offsets within radius.
        // Example radius 2.5: range 3, maxDistSq 6.25, so offset (2,1,1) at 6 is processed and
        // (2,2,0) at 8 is skipped.
        BlockPos origin = BlockPos.containing(center);
        int range = Mth.ceil(radius);
        double maxDistSq = radius * radius;
        int lavaConverted = 0;
        int firesExtinguished = 0;

        for (int dx = -range; dx <= range; dx++) {
            for (int dy = -range; dy <= range; dy++) {
                for (int dz = -range; dz <= range; dz++) {
                    if (dx * dx + dy * dy + dz * dz > maxDistSq) {
                        continue;
                    }
                    BlockPos pos = origin.offset(dx, dy, dz);
                    int[] result = processWaterAtBlock(level, pos);
                    lavaConverted += result[0];
                    firesExtinguished += result[1];
                }
            }
        }
        // The block under the origin is processed again after the sweep. For a radius below 1 the
        // sphere holds only the origin, so this call is what reaches that block. A block already
        // hardened or cleared in the sweep yields zero counts here.
        int[] belowRes = processWaterAtBlock(level, origin.below());
        lavaConverted += belowRes[0];
        firesExtinguished += belowRes[1];

        // The counters only decide whether each sound plays once at the origin, not how many times
        // it plays.
        if (lavaConverted > 0) {
            level.playSound(null, origin, SoundEvents.LAVA_EXTINGUISH,
                    SoundSource.BLOCKS, 0.9F, 1.0F);
        }
        if (firesExtinguished > 0) {
            level.playSound(null, origin, SoundEvents.FIRE_EXTINGUISH,
                    SoundSource.BLOCKS, 0.85F, 1.1F);
        }

        // Entities are gathered from a box, not a sphere, so those near its corners can be farther
        // than radius + 0.5 from the centre.
        AABB entityBox = new AABB(center, center).inflate(radius + 0.5);
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, entityBox, Entity::isAlive)) {
            // Captured before clearFire, which would otherwise make isOnFire false and suppress
            // the steam puff.
            boolean wasOnFire = living.isOnFire() || isBurning(living, level);
            living.clearFire();
            if (living instanceof Player || living instanceof AbstractStoryNpc) {
                // Players and story NPCs are only extinguished; they get no wet primer.
                living.getPersistentData().remove(TAG_BURNING_UNTIL);
            } else {
                applyWetPrimer(living, level);
            }
            if (wasOnFire) {
                level.sendParticles(ParticleTypes.CLOUD, living.getX(), living.getY() + 0.9,
                        living.getZ(), 6, 0.25, 0.3, 0.25, 0.03);
            }
        }
    }

    /**
     * Returns {lavaConverted, firesExtinguished}, each 0 or 1, and at most one of them is 1.
     * Protected blocks are left untouched before any other check, and lava is tested first, so a
     * lava position never reaches the fire branches.
     */
    private static int[] processWaterAtBlock(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.is(ModTags.Blocks.STORY_PROTECTED)) {
            return new int[] {0, 0};
        }

        FluidState fluid = level.getFluidState(pos);
        if (fluid.is(FluidTags.LAVA)) {
            // Source lava becomes obsidian, flowing lava becomes cobblestone.
            BlockState hardened = fluid.isSource()
                    ? Blocks.OBSIDIAN.defaultBlockState()
                    : Blocks.COBBLESTONE.defaultBlockState();
            level.setBlockAndUpdate(pos, hardened);
            level.sendParticles(ParticleTypes.CLOUD, pos.getX() + 0.5, pos.getY() + 1.0,
                    pos.getZ() + 0.5, 8, 0.35, 0.25, 0.35, 0.04);
            level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, pos.getX() + 0.5,
                    pos.getY() + 1.05, pos.getZ() + 0.5, 4, 0.25, 0.2, 0.25, 0.02);
            return new int[] {1, 0};
        }

        if (state.is(Blocks.FIRE) || state.is(Blocks.SOUL_FIRE) || state.is(BlockTags.FIRE)) {
            level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
            level.sendParticles(ParticleTypes.CLOUD, pos.getX() + 0.5, pos.getY() + 0.45,
                    pos.getZ() + 0.5, 5, 0.25, 0.2, 0.25, 0.03);
            return new int[] {0, 1};
        }

        // setValue keeps the campfire's other properties, such as facing, and only unlights it.
        if (state.getBlock() instanceof CampfireBlock && state.hasProperty(CampfireBlock.LIT)
                && state.getValue(CampfireBlock.LIT)) {
            level.setBlockAndUpdate(pos, state.setValue(CampfireBlock.LIT, false));
            level.sendParticles(ParticleTypes.CLOUD, pos.getX() + 0.5, pos.getY() + 0.6,
                    pos.getZ() + 0.5, 6, 0.2, 0.2, 0.2, 0.03);
            return new int[] {0, 1};
        }

        // Farmland below full moisture is set to 7, but it falls through to the zero result, so
        // rewetting never triggers a sound.
        if (state.getBlock() instanceof FarmBlock && state.hasProperty(FarmBlock.MOISTURE)
                && state.getValue(FarmBlock.MOISTURE) < 7) {
            level.setBlockAndUpdate(pos, state.setValue(FarmBlock.MOISTURE, 7));
            level.sendParticles(ParticleTypes.SPLASH, pos.getX() + 0.5, pos.getY() + 1.0,
                    pos.getZ() + 0.5, 4, 0.25, 0.1, 0.25, 0.03);
        }
        return new int[] {0, 0};
    }

    /**
     * Cancels every fire projectile within {@code clashRadius} of {@code center} together with
     * the water projectile. Returns false when no fire projectile is near.
     */
    public static boolean clashWaterProjectileWithFire(ServerLevel level, @Nullable Projectile waterProj,
            Vec3 center, double clashRadius) {
        // The predicate excludes the water projectile itself, so it cannot cancel against its own
        // entity.
        AABB box = new AABB(center, center).inflate(clashRadius);
        List<Projectile> nearby = level.getEntitiesOfClass(Projectile.class, box,
                p -> p != waterProj && p.isAlive() && isFireProjectile(p));
        if (nearby.isEmpty()) {
            return false;
        }
        for (Projectile fireProj : nearby) {
            // Effects are placed halfway between the clash centre and each fire projectile, e.g.
            // centre (0,64,0) and projectile (4,66,0) give (2,65,0).
            Vec3 mid = center.add(fireProj.position()).scale(0.5);
            level.sendParticles(ParticleTypes.CLOUD, mid.x, mid.y, mid.z, 22, 0.45, 0.45, 0.45, 0.08);
            level.sendParticles(ParticleTypes.BUBBLE_POP, mid.x, mid.y, mid.z, 12, 0.35, 0.35, 0.35, 0.06);
            level.playSound(null, BlockPos.containing(mid), SoundEvents.FIRE_EXTINGUISH,
                    SoundSource.PLAYERS, 0.95F, 1.15F);
            fireProj.discard();
        }
        // The water projectile is consumed only when at least one fire projectile was found; a
        // null caller projectile is allowed and simply skipped.
        if (waterProj != null) {
            waterProj.discard();
        }
        return true;
    }

    /** Detect fire projectiles across the spell system and vanilla. */
    public static boolean isFireProjectile(Projectile proj) {
        // A projectile counts as fire when it is a fire-element spell projectile, a Fireball
        // subclass, or carries the AshesFireProjectile persistent flag.
        if (proj instanceof ElementProjectileEntity ep && ep.getElement() == ElementType.FIRE) {
            return true;
        }
        return proj instanceof Fireball || proj.getPersistentData().getBoolean("AshesFireProjectile");
    }

    /** True when the target block would extinguish or quench fire. */
    public static boolean isBlockWatered(ServerLevel level, BlockPos pos) {
        if (level.getFluidState(pos).is(FluidTags.WATER)) {
            return true;
        }
        BlockState state = level.getBlockState(pos);
        if (state.is(Blocks.WATER) || state.is(Blocks.BUBBLE_COLUMN) || state.is(Blocks.KELP)
                || state.is(Blocks.KELP_PLANT) || state.is(Blocks.SEAGRASS)) {
            return true;
        }
        // The hasProperty guard keeps getValue from being reached on states without a waterlogged
        // property.
        return state.hasProperty(BlockStateProperties.WATERLOGGED)
                && state.getValue(BlockStateProperties.WATERLOGGED);
    }

    /**
     * Plays steam and bubble effects only; it removes nothing, so callers must discard any fire
     * projectile themselves.
     */
    public static void fizzleFireInWater(ServerLevel level, Vec3 pos) {
        level.sendParticles(ParticleTypes.CLOUD, pos.x, pos.y + 0.15, pos.z, 10, 0.25, 0.25, 0.25, 0.04);
        level.sendParticles(ParticleTypes.BUBBLE_POP, pos.x, pos.y + 0.1, pos.z, 8, 0.25, 0.25, 0.25, 0.04);
        level.playSound(null, BlockPos.containing(pos), SoundEvents.FIRE_EXTINGUISH,
                SoundSource.PLAYERS, 0.85F, 1.25F);
    }

    /**
     * Resolves elemental synergy at {@code target} through {@link ElementalSynergyHandler}.
     */
    public static void processEntityReaction(ServerLevel level, LivingEntity target, @Nullable Entity caster,
            ElementType attackingElement, float baseDamage, boolean allowChain) {
        ElementalSynergyHandler.processElementalHit(level, target, caster, attackingElement, baseDamage, allowChain);
    }

    /**
     * Manual Firestorm flare: clears the Burning primer at {@code centerTarget} and triggers a
     * firestorm there. {@code spreadRadius} is not used.
     */
    public static void triggerFirestormFlare(ServerLevel level, LivingEntity centerTarget, @Nullable Entity caster,
            float baseDamage, double spreadRadius) {
        ElementalSynergyHandler.clearPrimer(centerTarget, ElementType.FIRE);
        ElementalSynergyHandler.triggerFirestorm(level, centerTarget, caster, baseDamage);
    }
}
