// Stand-in for the host's LookControl: only what the mod uses.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    private double wantedX, wantedY, wantedZ;
    private int lookAtCooldown;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /**
     * Ignores yMax and xMax, so tick snaps head and body; the real control turns the head
     * gradually.
     */
    public void setLookAt(Entity entity, float yMax, float xMax) {
        wantedX = entity.getX();
        wantedY = entity.getEyeY();
        wantedZ = entity.getZ();
        lookAtCooldown = 2;
    }

    /** Turns the head (and body) towards the wanted point. */
    public void tick() {
        if (lookAtCooldown > 0) {
            lookAtCooldown--;
            double dx = wantedX - mob.getX(), dy = wantedY - mob.getEyeY(), dz = wantedZ - mob.getZ();
            float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
            mob.yHeadRot = yaw;
            mob.yBodyRot = yaw;
            mob.setYRot(yaw);
            mob.setXRot((float) -(Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * Mth.RAD_TO_DEG));
        }
    }
}
