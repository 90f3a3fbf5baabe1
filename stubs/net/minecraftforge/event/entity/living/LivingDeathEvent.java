// Stand-in for the host's LivingDeathEvent: only what the mod uses.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public class LivingDeathEvent extends LivingEvent {

    public LivingDeathEvent(LivingEntity entity, DamageSource source) {
        // source is dropped, whereas Forge's event offers it through getSource.
        super(entity);
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
