// Stand-in for the host's ThrowableProjectile: only what the mod uses.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.03;
    }

    @Override
    public void tick() {
        super.tick();
        HitResult hit = findHit();
        if (hit != null) {
            // Every hit goes straight to onHit, where the host may deflect the projectile instead.
            onHit(hit);
        }
        if (isRemoved()) {
            return;
        }
        Vec3 m = getDeltaMovement();
        setPos(getX() + m.x, getY() + m.y, getZ() + m.z);
        double drag = isInWater() ? 0.8 : 0.99;
        // Unlike the host, rotation is never updated here and no bubbles spawn in water.
        setDeltaMovement(m.x * drag, m.y * drag - getGravity(), m.z * drag);
    }

    /** The first block or entity that this tick's motion crosses, or null. */
    private HitResult findHit() {
        Vec3 from = position();
        Vec3 m = getDeltaMovement();
        BlockHitResult blockHit = level().clip(new ClipContext(from, from.add(m), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        Vec3 to = blockHit.getLocation();
        Entity best = null;
        double bestDist = Double.MAX_VALUE;
        Vec3 bestAt = null;
        for (Entity e : level().getEntities(this, getBoundingBox().expandTowards(m).inflate(1.0), this::canHitEntity)) {
            Vec3 at = e.getBoundingBox().inflate(0.3).clip(from, to).orElse(null);
            if (at != null && from.distanceToSqr(at) < bestDist) {
                best = e;
                bestDist = from.distanceToSqr(at);
                bestAt = at;
            }
        }
        if (best != null) {
            return new EntityHitResult(best, bestAt);
        }
        return blockHit.getType() == HitResult.Type.MISS ? null : blockHit;
    }
}
