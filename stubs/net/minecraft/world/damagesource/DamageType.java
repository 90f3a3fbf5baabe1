// Stand-in for the host's DamageType: only what the mod uses.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, DamageScaling scaling, float exhaustion, DamageEffects effects,
                         DeathMessageType deathMessageType) {

    public DamageType(String msgId, float exhaustion) {
        this(msgId, DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, exhaustion, DamageEffects.HURT,
                DeathMessageType.DEFAULT);
    }
}
