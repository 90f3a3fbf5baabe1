// Stand-in for the host's PathNavigation: only what the mod uses.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/** Walks the mob in a straight line towards a point or an entity. */
public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    private Entity targetEntity;
    private double targetX, targetY, targetZ;
    private double speedModifier;
    private boolean moving;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        targetEntity = null;
        targetX = x;
        targetY = y;
        targetZ = z;
        speedModifier = speed;
        moving = true;
        // This always reports success, while the game's navigation returns false when it can build
        // no path to the point.
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
        targetEntity = entity;
        return true;
    }

    public boolean isDone() {
        return !moving;
    }

    public void stop() {
        moving = false;
        targetEntity = null;
    }

    public void tick() {
        if (!moving) {
            return;
        }
        if (targetEntity != null) {
            if (!targetEntity.isAlive()) {
                stop();
                return;
            }
            targetX = targetEntity.getX();
            targetY = targetEntity.getY();
            targetZ = targetEntity.getZ();
        }
        // The mob is steered only in x and z, straight at the point; targetY is never used, unlike
        // the game's navigation, which follows a computed path around obstacles.
        double dx = targetX - mob.getX(), dz = targetZ - mob.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        double reach = Math.max(0.5, mob.getBbWidth() * 0.75);
        if (dist <= reach) {
            if (targetEntity == null) {
                stop();
            }
            return;
        }
        double speed = mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier;
        double step = Math.min(speed, dist - reach * 0.5);
        mob.setDeltaMovement(dx / dist * step, mob.getDeltaMovement().y, dz / dist * step);
        float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
        mob.setYRot(yaw);
        mob.yBodyRot = yaw;
    }
}
