// Stand-in for the host's ClientLevel: the client's view of one dimension, made by the host with new ClientLevel(dimension).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    // Particles draw nothing; their count is kept so a test can see them.
    public int particleCalls;
    // The client's copies of the server's entities, by the server entity's id.
    private Map<Integer, Entity> tracked = new HashMap<>();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof AbstractClientPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    public Iterable<Entity> entitiesForRendering() {
        return entities;
    }

    /**
     * Follows the server's level as the game's entity tracking does: each entity (players aside) within its type's
     * tracking range of the viewer has a copy here, made from its type, that takes its position, rotation, motion,
     * synched data and health; a copy goes when its entity is gone or out of range.
     */
    public void trackEntities(ServerLevel from, Entity viewer) {
        Map<Integer, Entity> kept = new HashMap<>();
        for (Entity entity : from.getAllEntities()) {
            double range = entity.getType().clientTrackingRange() * 16.0;
            double dx = entity.getX() - viewer.getX(), dz = entity.getZ() - viewer.getZ();
            Entity copy = tracked.get(entity.getId());
            if (entity instanceof Player || entity.isRemoved() || dx * dx + dz * dz > range * range
                    || copy == null && (copy = entity.getType().create(this)) == null) {
                continue;
            }
            if (!tracked.containsKey(entity.getId())) {
                copy.setUUID(entity.getUUID());
                addFreshEntity(copy);
            }
            copy.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
            copy.setDeltaMovement(entity.getDeltaMovement());
            copy.getEntityData().assignValues(entity.getEntityData());
            if (copy instanceof LivingEntity living) {
                living.setHealth(((LivingEntity) entity).getHealth());
            }
            kept.put(entity.getId(), copy);
        }
        tracked.forEach((id, copy) -> {
            if (!kept.containsKey(id)) {
                copy.discard();
                entities.remove(copy);
            }
        });
        tracked = kept;
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        particleCalls++;
    }

    /**
     * Plays nothing, unlike Minecraft's, which plays the sound through the client's sound manager.
     */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
            boolean distanceDelay) {
    }
}
