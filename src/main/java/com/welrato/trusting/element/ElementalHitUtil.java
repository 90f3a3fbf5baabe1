/*
 * Targets and damages entities in an area so that an Ender Dragon, whose body is split into part
 * entities, is acted on at most once per pass. forEachTarget gathers living entities in the box,
 * maps parts to their dragon, and passes an overlapping part where possible; a second sweep
 * catches nearby dragons whose parts overlap the box but were not reached in the first. hurt
 * routes part hits through the owning dragon and clears invulnerability frames first. identity
 * gives callers one UUID per dragon, and all three rely on findDragon's search around the part.
 */
package com.welrato.trusting.element;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/** Area targeting and damage that route Ender Dragon hits through its parts, once per dragon. */
public final class ElementalHitUtil {
    private ElementalHitUtil() {
    }

    public static void forEachTarget(ServerLevel level, @Nullable Entity excluded, AABB box,
            Predicate<Entity> valid, Consumer<Entity> action) {
        // Shared by both sweeps, so a dragon struck in the first is skipped in the second.
        Set<UUID> struckDragons = new HashSet<>();
        for (Entity candidate : level.getEntities(excluded, box, Entity::isAlive)) {
            // A part with no findable dragon is treated as a standalone target. Otherwise the
            // dragon is validated and only its first part to arrive here is acted on.
            if (candidate instanceof EnderDragonPart part) {
                EnderDragon dragon = findDragon(level, part);
                if (dragon == null) {
                    if (valid.test(part)) {
                        action.accept(part);
                    }
                } else if (valid.test(dragon) && struckDragons.add(dragon.getUUID())) {
                    action.accept(part);
                }
                continue;
            }

            // The first alive part touching the box is preferred, so damage goes through the part
            // path in hurt; the dragon itself is used only if no part overlaps.
            if (candidate instanceof EnderDragon dragon) {
                if (valid.test(dragon) && struckDragons.add(dragon.getUUID())) {
                    EnderDragonPart intersectingPart = null;
                    for (EnderDragonPart part : dragon.getSubEntities()) {
                        if (part.isAlive() && part.getBoundingBox().intersects(box)) {
                            intersectingPart = part;
                            break;
                        }
                    }
                    action.accept(intersectingPart == null ? dragon : intersectingPart);
                }
                continue;
            }

            if (valid.test(candidate)) {
                action.accept(candidate);
            }
        }

        // Searches 64 blocks beyond the box for dragons not yet struck and acts on the first alive
        // part that overlaps the box.
        for (EnderDragon dragon : level.getEntitiesOfClass(EnderDragon.class,
                box.inflate(64.0), Entity::isAlive)) {
            if (struckDragons.contains(dragon.getUUID()) || !valid.test(dragon)) {
                continue;
            }
            for (EnderDragonPart part : dragon.getSubEntities()) {
                if (part.isAlive() && part.getBoundingBox().intersects(box)) {
                    struckDragons.add(dragon.getUUID());
                    action.accept(part);
                    break;
                }
            }
        }
    }

    public static boolean hurt(ServerLevel level, Entity target, DamageSource source, float amount) {
        if (target instanceof EnderDragonPart part) {
            EnderDragon dragon = findDragon(level, part);
            if (dragon != null) {
                // The dragon's frames are cleared so the hit is not reduced or dropped by a recent
                // hit, then it is applied through the dragon with the part given.
                dragon.invulnerableTime = 0;
                return dragon.hurt(part, source, amount);
            }
            return target.hurt(source, amount);
        }
        if (target instanceof LivingEntity living) {
            // Clearing the frames lets several hits in quick succession land in full.
            living.invulnerableTime = 0;
        }
        return target.hurt(source, amount);
    }

    /**
     * Returns the dragon's UUID for a part, so per-target hit sets count a whole dragon once.
     */
    public static UUID identity(ServerLevel level, Entity entity) {
        EnderDragon dragon = entity instanceof EnderDragonPart part ? findDragon(level, part) : null;
        return dragon == null ? entity.getUUID() : dragon.getUUID();
    }

    /**
     * Scans alive dragons within 64 blocks of the part and returns null if none lists it as a
     * sub-entity.
     */
    private static @Nullable EnderDragon findDragon(ServerLevel level, EnderDragonPart part) {
        for (EnderDragon dragon : level.getEntitiesOfClass(EnderDragon.class,
                part.getBoundingBox().inflate(64.0), Entity::isAlive)) {
            for (EnderDragonPart candidate : dragon.getSubEntities()) {
                if (candidate == part) {
                    return dragon;
                }
            }
        }
        return null;
    }
}
