// Stand-in for the host's EnderDragon: only what the mod uses.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.level.Level;

public class EnderDragon extends Mob {
    private final EnderDragonPart[] subEntities;

    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
        // There are three parts here, and all of them are moved to the dragon's own position each
        // tick, unlike the game's dragon, which has eight parts set around its body.
        this.subEntities = new EnderDragonPart[] {new EnderDragonPart(this, "head", 1.0F, 1.0F),
                new EnderDragonPart(this, "body", 5.0F, 3.0F), new EnderDragonPart(this, "tail", 2.0F, 2.0F)};
    }

    public EnderDragonPart[] getSubEntities() {
        return subEntities;
    }

    /** Damage dealt through a part; a hit on any part but the head counts a quarter. */
    public boolean hurt(EnderDragonPart part, DamageSource source, float amount) {
        return super.hurt(source, part == subEntities[0] ? amount : amount / 4.0F + Math.min(amount, 1.0F));
    }

    @Override
    public void tick() {
        super.tick();
        for (EnderDragonPart p : subEntities) {
            p.setPos(getX(), getY(), getZ());
        }
    }
}
