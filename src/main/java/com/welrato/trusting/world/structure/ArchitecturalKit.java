/*
 * Static procedural building routines that paint terrain, paths, Gothic arches and buttresses,
 * roofs, trees, chandeliers and ruin effects onto a two-method block canvas. The canvas is backed
 * either by a live server level or by a generation level limited to a bounding box. A
 * position-and-seed hash, and a smoothed 3D value noise built from it, drive almost every varied
 * choice; tree boughs instead use one RandomSource seeded from the position, so the same inputs
 * and existing blocks give the same placements. Routines share no state: each writes through the
 * canvas in its loop order, and later writes overwrite earlier ones except where setIfAir keeps
 * existing blocks. buildGroundedBasin calls buildCustomTree, which calls the canopy helper;
 * applyRuinErosion only rewrites blocks already present, so it changes only what was built
 * beforehand, and clearVolume writes to a live level directly.
 */
package com.welrato.trusting.world.structure;

import com.welrato.trusting.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jetbrains.annotations.Nullable;

/**
 * Architectural toolkit.
 *
 * <p>Operates on an abstract {@link BlockCanvas} so the same composition logic can paint either
 * onto a live {@link ServerLevel} or into a {@link WorldGenLevel} patch bounded by a
 * {@link BoundingBox}. The routines are deterministic from the supplied origin/size/seed.</p>
 */
public final class ArchitecturalKit {

    /**
     * Holds only static members, so the private constructor keeps it from being instantiated.
     */
    private ArchitecturalKit() {}

    // ------------------------------------------------------------------
    // Canvas abstraction: one painting surface, two backing implementations
    // ------------------------------------------------------------------

    /** Minimal block surface the kit paints onto. Implemented over live or generation levels. */
    public interface BlockCanvas {
        void set(BlockPos pos, BlockState state);

        BlockState get(BlockPos pos);

        /**
         * Reads before writing, so an existing non-air block is never replaced; on the generation
         * canvas any position outside the box reads as air and so always reaches set.
         */
        default void setIfAir(BlockPos pos, BlockState state) {
            if (this.get(pos).isAir()) this.set(pos, state);
        }
    }

    /**
     * Wraps a live level: each write goes through setBlockAndUpdate, which uses the standard
     * update flags, so neighbours and clients are notified of every change.
     */
    public static BlockCanvas of(ServerLevel level) {
        return new BlockCanvas() {
            @Override
            public void set(BlockPos pos, BlockState state) {
                level.setBlockAndUpdate(pos, state);
            }

            @Override
            public BlockState get(BlockPos pos) {
                return level.getBlockState(pos);
            }
        };
    }

    /**
     * Wraps a generation level restricted to box; every write is handed to
     * ModStructures.setBlockSafe together with the box.
     */
    public static BlockCanvas of(WorldGenLevel level, BoundingBox box) {
        return new BlockCanvas() {
            @Override
            public void set(BlockPos pos, BlockState state) {
                ModStructures.setBlockSafe(level, box, pos, state);
            }

            @Override
            public BlockState get(BlockPos pos) {
                // Positions outside the box are never read from the level; they report air
                // instead, so setIfAir and the erosion pass treat them as empty.
                return box.isInside(pos) ? level.getBlockState(pos) : Blocks.AIR.defaultBlockState();
            }
        };
    }

    // ------------------------------------------------------------------
    // Procedural noise: deterministic world-space value noise
    // ------------------------------------------------------------------

    /** Deterministic hash of a position and seed mapped to [0,1). */
    public static double hash01(int x, int y, int z, int seed) {
        // Each int is widened to long before multiplying, and products beyond the long range wrap
        // around; the shift, multiply and shift that follow spread high bits into the low bits
        // used by the final modulus.
        long h = x * 341873128712L + y * 132897987541L + z * 75432198731L + seed * 982451653L;
        h ^= h >>> 17;
        h *= -4658895280553007687L;
        h ^= h >>> 31;
        // floorMod keeps the remainder non-negative even when h is negative, so the result is one
        // of 10,000 values from 0.0 to 0.9999 and never reaches 1.0.
        return Math.floorMod(h, 10_000L) / 10_000.0;
    }

    /** Trilinearly-smoothed 3D value noise in [0,1]. */
    public static double smoothNoise3D(double x, double y, double z, int seed) {
        // Splits each coordinate into its lattice cell and the fraction inside it in [0,1); floor
        // is correct for negatives, e.g. x = -0.3 gives xi = -1 and xf = 0.7.
        int xi = Mth.floor(x);
        int yi = Mth.floor(y);
        int zi = Mth.floor(z);
        double xf = x - xi;
        double yf = y - yi;
        double zf = z - zi;
        // Smoothstep easing 3f² − 2f³ flattens the slope at cell edges so neighbouring cells join
        // without creases; xf = 0.5 gives u = 0.25 · 2 = 0.5, and xf = 0.25 gives u = 0.0625 · 2.5
        // ≈ 0.156.
        double u = xf * xf * (3 - 2 * xf);
        double v = yf * yf * (3 - 2 * yf);
        double w = zf * zf * (3 - 2 * zf);

        // Hashes the eight corners of the cell; each name reads cXYZ, with 1 meaning the +1 corner
        // on that axis.
        double c000 = hash01(xi, yi, zi, seed);
        double c100 = hash01(xi + 1, yi, zi, seed);
        double c010 = hash01(xi, yi + 1, zi, seed);
        double c110 = hash01(xi + 1, yi + 1, zi, seed);
        double c001 = hash01(xi, yi, zi + 1, seed);
        double c101 = hash01(xi + 1, yi, zi + 1, seed);
        double c011 = hash01(xi, yi + 1, zi + 1, seed);
        double c111 = hash01(xi + 1, yi + 1, zi + 1, seed);

        // Blends along x, then y, then z; every lerp is a convex mix, so the result stays within
        // the corner values, inside [0, 0.9999]. At integer inputs all fractions are zero and the
        // result equals c000 exactly.
        double x00 = Mth.lerp(u, c000, c100);
        double x10 = Mth.lerp(u, c010, c110);
        double x01 = Mth.lerp(u, c001, c101);
        double x11 = Mth.lerp(u, c011, c111);
        double y0 = Mth.lerp(v, x00, x10);
        double y1 = Mth.lerp(v, x01, x11);
        return Mth.lerp(w, y0, y1);
    }

    // ------------------------------------------------------------------
    // Material gradient: wear / moss / trim driven by elevation band
    // ------------------------------------------------------------------

    /**
     * Selects a layered material mix from height above {@code baseY}: heavy base, mixed mid
     * section, and occasional trim higher up.
     */
    public static BlockState gradientWallBlock(BlockPos pos, int baseY,
                                               BlockState lowerHeavy, BlockState midPrimary, BlockState midSecondary,
                                               BlockState upperTrim) {
        // rel is the height above baseY; the hash uses the fixed seed 19 for every call, so a
        // given position always picks the same slot among the supplied blocks.
        int rel = pos.getY() - baseY;
        double h = hash01(pos.getX(), pos.getY(), pos.getZ(), 19);
        // Bands: rel ≤ 0 is always lowerHeavy; rel 1 is 45% lowerHeavy, otherwise midPrimary; rel
        // 2–3 splits 65/35 between midPrimary and midSecondary; from rel 4 up, h < 0.35 gives
        // trim, 0.35–0.65 midPrimary, and the rest midSecondary.
        if (rel <= 0) return lowerHeavy;
        if (rel == 1) return h < 0.45 ? lowerHeavy : midPrimary;
        if (rel >= 4 && h < 0.35) return upperTrim;
        return h < 0.65 ? midPrimary : midSecondary;
    }

    // ------------------------------------------------------------------
    // Terrain sculpting on a canvas (works in levels and gen patches)
    // ------------------------------------------------------------------

    /**
     * Fills a noise-shaped landmass beneath a deck origin, with optional spires hanging from the
     * underside. Rim shaping uses world-space noise so coastlines are irregular.
     */
    public static void sculptIslandMass(BlockCanvas canvas, BlockPos origin, int maxRadius, int baseDepth,
                                        int seed, BlockState subSurface, BlockState deepCore, BlockState undersideSpire) {
        int ox = origin.getX();
        int oy = origin.getY();
        int oz = origin.getZ();
        // Scans three blocks past maxRadius because the lobe and rim noise can push the effective
        // radius above maxRadius.
        for (int dx = -maxRadius - 3; dx <= maxRadius + 3; dx++) {
            for (int dz = -maxRadius - 3; dz <= maxRadius + 3; dz++) {
                double ang = Math.atan2(dz, dx);
                // Angular lobes: a three-fold and a five-fold wave together shift the radius by up
                // to ±3.5 blocks, with their phase set by the seed.
                double lobe = Math.sin(ang * 3.0 + seed) * 2.2 + Math.cos(ang * 5.0 - seed * 0.5) * 1.3;
                // Rim noise is centred on zero, between about −1.7 and +1.7, and is sampled at
                // world coordinates, so the wobble depends on where the island sits as well as on
                // the seed.
                double rimNoise = (smoothNoise3D((ox + dx) * 0.14, 0.0, (oz + dz) * 0.14, seed) - 0.5) * 3.4;
                double effectiveR = maxRadius + (lobe + rimNoise);
                double dist = Math.hypot(dx, dz);
                if (dist > effectiveR) continue;

                // frac is 1 at the origin column and falls to 0 at the rim; the max guards the
                // division when effectiveR drops below 1.
                double frac = 1.0 - dist / Math.max(1.0, effectiveR);
                double spireNoise = smoothNoise3D((ox + dx) * 0.24, 1.0, (oz + dz) * 0.24, seed + 77);
                // Spires grow only where spire noise exceeds 0.68 and frac exceeds 0.25; e.g.
                // spireNoise 0.9 and frac 0.8 give 0.25 · 26 · 0.8 = 5.2, truncated to 5 extra
                // blocks.
                int spireBoost = spireNoise > 0.68 && frac > 0.25 ? (int) ((spireNoise - 0.65) * 26.0 * frac) : 0;
                // Depth grows with frac squared, so the underside tapers toward the rim; e.g. frac
                // 0.8 and baseDepth 10 give round(6.4) = 6, plus 2 plus 5 = 13. With the floor of
                // 2, columns of depth 2 get only the top layer.
                int depth = Math.max(2, (int) Math.round(frac * frac * baseDepth) + 2 + spireBoost);

                // Top layer starts two blocks below the origin.
                canvas.set(new BlockPos(ox + dx, oy - 2, oz + dz), subSurface);
                // Fills downward from three below the origin to depth; oy - 1 is never written,
                // and when depth is 2 this loop is skipped.
                for (int dy = 3; dy <= depth; dy++) {
                    BlockPos p = new BlockPos(ox + dx, oy - dy, oz + dz);
                    BlockState fill;
                    // Spire columns end in the underside block for their last three layers (depth
                    // − 2 to depth); other layers down to five below the origin use subSurface,
                    // and deeper ones deepCore.
                    if (dy >= depth - 2 && spireBoost > 0) {
                        fill = undersideSpire;
                    } else if (dy <= 5) {
                        fill = subSurface;
                    } else {
                        fill = deepCore;
                    }
                    canvas.set(p, fill);
                }
            }
        }
    }

    /**
     * Clears a roughly circular column volume (radius in the horizontal plane) to air.
     */
    public static void clearVolume(ServerLevel level, BlockPos center, int horizRadius, int minY, int maxY) {
        // Works on the live level rather than a canvas, so this routine does not go through a
        // generation patch's box.
        BlockState air = Blocks.AIR.defaultBlockState();
        int ox = center.getX();
        int oz = center.getZ();
        for (int dx = -horizRadius; dx <= horizRadius; dx++) {
            for (int dz = -horizRadius; dz <= horizRadius; dz++) {
                // The +4 slack rounds out the disc: with radius 3, cells with dx² + dz² up to 13
                // pass, so offset (2,3) is cleared although 13 > 9.
                if (dx * dx + dz * dz > horizRadius * horizRadius + 4) continue;
                for (int y = minY; y <= maxY; y++) {
                    BlockPos pos = new BlockPos(ox + dx, y, oz + dz);
                    // Only non-air blocks are written, so already-empty cells cost a read but no
                    // update.
                    if (!level.getBlockState(pos).isAir()) {
                        // Flag 2 sends the change to clients without notifying neighbours, unlike
                        // the live-level canvas, which uses setBlockAndUpdate.
                        level.setBlock(pos, air, 2);
                    }
                }
            }
        }
    }

    /**
     * Lays a winding path between two points: main and accent blocks in the middle, sparse edge
     * blocks along the shoulders, with a sine wave offset across the path direction.
     */
    public static void buildWindingPath(BlockCanvas canvas, BlockPos start, BlockPos end, double halfWidth,
                                        double waveAmplitude, double waveCycles,
                                        BlockState mainBlock, BlockState accentBlock, BlockState edgeBlock) {
        double dxTotal = end.getX() - start.getX();
        double dzTotal = end.getZ() - start.getZ();
        // Clamped to 1 so a zero-length path, with start and end in the same column, divides by 1
        // and yields a zero direction instead of NaN.
        double len = Math.max(1.0, Math.hypot(dxTotal, dzTotal));
        double dirX = dxTotal / len;
        double dirZ = dzTotal / len;
        // Rotating the direction by 90° in the horizontal plane gives the axis that the wave
        // displaces along.
        double perpX = -dirZ;
        double perpZ = dirX;
        // About 1.6 samples per block keeps consecutive centres under one block apart; e.g. start
        // (0,64,0) to end (10,64,0) gives len 10, steps 16, direction (1,0) and sideways axis
        // (0,1).
        int steps = Mth.ceil(len * 1.6);
        for (int i = 0; i <= steps; i++) {
            double t = i / (double) steps;
            // The sin(tπ) envelope is zero at both ends, so the path meets start and end exactly
            // while the middle swings by up to waveAmplitude; waveCycles sets how many half-waves
            // fit along it.
            double offset = Math.sin(t * Math.PI * waveCycles) * waveAmplitude * Math.sin(t * Math.PI);
            double cx = Mth.lerp(t, start.getX(), end.getX()) + perpX * offset;
            double cz = Mth.lerp(t, start.getZ(), end.getZ()) + perpZ * offset;
            // Every block sits at the start's Y; the end's Y is not used.
            int y = start.getY();
            // Each sample paints a disc of radius halfWidth + 0.45 around its centre; the outer
            // shell, from halfWidth − 0.1 outward, gets edge blocks at a 45% rate, and the inside
            // gets main or accent blocks.
            int scan = Mth.ceil(halfWidth + 1.0);
            for (int ox = -scan; ox <= scan; ox++) {
                for (int oz = -scan; oz <= scan; oz++) {
                    double d = Math.hypot(ox, oz);
                    if (d > halfWidth + 0.45) continue;
                    BlockPos p = BlockPos.containing(cx + ox, y, cz + oz);
                    if (d > halfWidth - 0.1) {
                        if (hash01(p.getX(), p.getY(), p.getZ(), 51) < 0.45) {
                            canvas.set(p, edgeBlock);
                        }
                    } else {
                        // Choices are hashed from the final block position rather than the sample,
                        // so overlapping discs from neighbouring samples repaint a block with the
                        // same state; 28% of inner blocks become accent.
                        double r = hash01(p.getX(), p.getY(), p.getZ(), 37);
                        canvas.set(p, r < 0.28 ? accentBlock : mainBlock);
                        canvas.setIfAir(p.above(), Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // Gothic vocabulary on a canvas
    // ------------------------------------------------------------------

    /**
     * Pointed arch spanning from {@code baseA} to {@code baseB}, with a doubled lower course and a
     * trim keystone at the peak.
     */
    public static void buildPointedArch(BlockCanvas canvas, BlockPos baseA, BlockPos baseB, int riseHeight,
                                        BlockState bodyBlock, BlockState trimBlock) {
        double midX = (baseA.getX() + baseB.getX()) * 0.5;
        double midZ = (baseA.getZ() + baseB.getZ()) * 0.5;
        // Both ends share the higher of the two base Ys, so an uneven pair raises the lower foot
        // rather than tilting the arch.
        double baseY = Math.max(baseA.getY(), baseB.getY());
        double dist = Math.hypot(baseB.getX() - baseA.getX(), baseB.getZ() - baseA.getZ());
        // At least ten samples, or 2.5 per block of span, so samples are at most 0.4 blocks apart
        // horizontally.
        int steps = Math.max(10, Mth.ceil(dist * 2.5));
        for (int i = 0; i <= steps; i++) {
            double t = i / (double) steps;
            double x = Mth.lerp(t, baseA.getX(), baseB.getX());
            double z = Mth.lerp(t, baseA.getZ(), baseB.getZ());
            // Pointed curve: sharpened peak via a power of the normalized span.
            double norm = 1.0 - Math.abs(t * 2.0 - 1.0);
            // Raising the triangular profile norm (0 at the feet, 1 in the middle) to the power
            // 0.72 bulges the sides outward while keeping a pointed peak; e.g. with riseHeight 10,
            // a quarter of the way along norm is 0.5 and the curve is about 6.1.
            double curve = Math.pow(norm, 0.72) * riseHeight;
            // Math.round returns a long that is floored again as a double, so the net effect is
            // rounding each coordinate to the nearest block.
            BlockPos arch = new BlockPos(Mth.floor(Math.round(x)),
                    Mth.floor(Math.round(baseY + curve)),
                    Mth.floor(Math.round(z)));
            // The middle 24% of samples, with t between 0.38 and 0.62, form the trim keystone.
            boolean keystone = Math.abs(t - 0.5) < 0.12;
            canvas.set(arch, keystone ? trimBlock : bodyBlock);
            // Where the curve is above 1.2, a second block is laid directly below to thicken the
            // arch, 40% of them trim; keystone samples and the low ends stay one block thick.
            if (!keystone && curve > 1.2) {
                canvas.set(arch.below(), hash01(arch.getX(), arch.getY(), arch.getZ(), 83) < 0.4 ? trimBlock : bodyBlock);
            }
        }
        // Sets the apex explicitly, since with an odd sample count no sample falls exactly at t =
        // 0.5 and full height.
        canvas.set(new BlockPos(Mth.floor(Math.round(midX)),
                Mth.floor(Math.round(baseY + riseHeight)),
                Mth.floor(Math.round(midZ))), trimBlock);
    }

    /** Flying buttress spanning out from a shell flank to a pier set outside the wall line. */
    public static void buildFlyingButtress(BlockCanvas canvas, BlockPos pierFoot, Direction inwardDir,
                                           int wallHeight, BlockState pierBlock, net.minecraft.world.level.block.Block stairBlock) {
        // Vertical pier, with the space behind it cleared above the foot.
        for (int dy = 0; dy <= Math.max(2, wallHeight - 3); dy++) {
            // The pier runs from the foot up max(2, wallHeight − 3) blocks; e.g. wallHeight 10
            // gives levels 0 to 7.
            canvas.set(pierFoot.above(dy), pierBlock);
            // The cell on the side away from inwardDir gets pier at foot level and is set to air
            // at every level above it.
            canvas.set(pierFoot.above(dy).relative(inwardDir.getOpposite()), dy == 0 ? pierBlock : Blocks.AIR.defaultBlockState());
        }
        // Sloped arm bridging toward the wall with stepped stairs.
        BlockPos topPier = pierFoot.above(Math.max(2, wallHeight - 3));
        // The arm climbs inward one block at a time: a stair above the pier top, a pier block
        // beside it at the same height with another stair on top, then a pier block one further
        // inward and up. stairBlock must carry StairBlock.FACING, or setValue throws.
        canvas.set(topPier.above(), stairBlock.defaultBlockState()
                .setValue(StairBlock.FACING, inwardDir));
        BlockPos bridge1 = topPier.relative(inwardDir).above();
        canvas.set(bridge1, pierBlock);
        canvas.set(bridge1.above(), stairBlock.defaultBlockState()
                .setValue(StairBlock.FACING, inwardDir));
        BlockPos bridge2 = bridge1.relative(inwardDir).above();
        canvas.set(bridge2, pierBlock);
    }

    // ------------------------------------------------------------------
    // Hung set-pieces and forest life
    // ------------------------------------------------------------------

    /**
     * Suspended chandelier hanging from a ceiling anchor: chain shaft, iron hub, dark-oak arms,
     * and hanging lanterns (optionally soul-fired).
     */
    public static void buildHangingChandelier(BlockCanvas canvas, BlockPos ceilingPos, int chainLength, boolean soulFire) {
        // Drop from ceiling: chain shaft.
        for (int i = 0; i < chainLength; i++) {
            // The loop starts at i = 0, so the ceiling position itself becomes chain and the shaft
            // covers chainLength blocks; chainLength 0 places no chain and puts the hub at the
            // ceiling position.
            canvas.set(ceilingPos.below(i), Blocks.CHAIN.defaultBlockState());
        }
        BlockPos ringCenter = ceilingPos.below(chainLength);
        canvas.set(ringCenter, Blocks.IRON_BLOCK.defaultBlockState());
        // Each of the four horizontal directions gets a fence arm beside the hub with a hanging
        // lantern under it.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos arm = ringCenter.relative(d);
            canvas.set(arm, Blocks.DARK_OAK_FENCE.defaultBlockState());
            canvas.set(arm.below(), (soulFire ? Blocks.SOUL_LANTERN : Blocks.LANTERN).defaultBlockState()
                    .setValue(LanternBlock.HANGING, true));
        }
        // A central drop completes the fixture: chain directly under the hub and a fifth lantern
        // two below it.
        canvas.set(ringCenter.below(), Blocks.CHAIN.defaultBlockState());
        canvas.set(ringCenter.below(2), (soulFire ? Blocks.SOUL_LANTERN : Blocks.LANTERN).defaultBlockState()
                .setValue(LanternBlock.HANGING, true));
    }

    /**
     * Procedural tree with a leaning trunk, root flare, a side bough and an irregular canopy,
     * anchored at {@code base} (the trunk's lowest block).
     */
    public static void buildCustomTree(BlockCanvas canvas, BlockPos base, net.minecraft.world.level.block.Block logBlock,
                                       net.minecraft.world.level.block.Block leafBlock, int seed) {
        // Tilt on each axis lies in [−0.6, 0.6); the hash seeds differ, so X and Z lean
        // independently.
        double tiltX = (hash01(base.getX(), base.getY(), base.getZ(), seed) - 0.5) * 1.2;
        double tiltZ = (hash01(base.getX(), base.getY(), base.getZ(), seed + 7) - 0.5) * 1.2;
        // Height is 6, 7 or 8, and the trunk loop places height + 1 log layers, counting the base.
        int height = 6 + (int) (hash01(base.getX(), base.getY(), base.getZ(), seed + 13) * 3.0);

        BlockState logState = logBlock.defaultBlockState();
        // Dirt goes under the base, replacing whatever ground block was there.
        canvas.set(base.below(), Blocks.DIRT.defaultBlockState());
        canvas.set(base, logState);

        // Root flare: logs splayed around the base.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // Each side has a 75% chance of a root log, with mossy cobblestone and then dirt
            // stacked beneath it, overwriting the ground there.
            BlockPos root = base.relative(d);
            if (hash01(root.getX(), root.getY(), root.getZ(), seed + 29) < 0.75) {
                canvas.set(root, logState);
                canvas.set(root.below(), Blocks.MOSSY_COBBLESTONE.defaultBlockState());
                canvas.set(root.below(2), Blocks.DIRT.defaultBlockState());
            }
        }

        // Trunk with lean (lateral nudge grows with height).
        int prevOx = 0;
        // prevOx and prevOz hold the previous layer's lean offset, so a sideways shift can be
        // detected.
        int prevOz = 0;
        BlockPos crownCenter = base;
        for (int dy = 0; dy <= height; dy++) {
            double t = dy / (double) height;
            // The lean follows sin(tπ·0.75), rising through most of the height; with |tilt| below
            // 0.6 it reaches at most 1.08 before rounding, so each axis shifts by at most one
            // block, and the first two layers stay straight.
            int ox = dy <= 1 ? 0 : Mth.floor(Math.round(Math.sin(t * Math.PI * 0.75) * tiltX * 1.8));
            int oz = dy <= 1 ? 0 : Mth.floor(Math.round(Math.sin(t * Math.PI * 0.75) * tiltZ * 1.8));
            // When the trunk shifts sideways, a log also goes in the previous column at the new
            // height, so consecutive layers share a face instead of touching only at an edge.
            if (ox != prevOx || oz != prevOz) {
                canvas.set(base.offset(prevOx, dy, prevOz), logState);
            }
            BlockPos trunkPos = base.offset(ox, dy, oz);
            canvas.set(trunkPos, logState);
            prevOx = ox;
            prevOz = oz;
            crownCenter = trunkPos;

            // A single bough branching near the top for silhouette variety.
            if (dy == height - 2) {
                // The bough direction comes from a RandomSource seeded with seed plus the packed
                // base position, so it is repeatable for the same tree.
                Direction boughDir = Direction.Plane.HORIZONTAL.getRandomDirection(
                        RandomSource.create(seed + base.asLong()));
                BlockPos bough1 = trunkPos.relative(boughDir);
                BlockPos bough2 = bough1.relative(boughDir).above();
                // Bough logs are turned onto the bough's horizontal axis; logBlock must carry
                // RotatedPillarBlock.AXIS, or setValue throws.
                canvas.set(bough1, logState.setValue(RotatedPillarBlock.AXIS, boughDir.getAxis()));
                canvas.set(bough1.above(), logState.setValue(RotatedPillarBlock.AXIS, boughDir.getAxis()));
                canvas.set(bough2, logState.setValue(RotatedPillarBlock.AXIS, boughDir.getAxis()));
                placeCanopyCluster(canvas, bough2.above(), leafBlock, 2.2, seed + 101);
            }
        }

        // Main crown plus secondary clusters offset for an asymmetric, natural silhouette.
        placeCanopyCluster(canvas, crownCenter, leafBlock, 3.0, seed + 203);
        // Leaves are placed after the whole trunk and only into air, so the crown never replaces
        // logs; the two side clusters sit one layer lower, offset diagonally in opposite
        // directions.
        placeCanopyCluster(canvas, crownCenter.offset(1, -1, -1), leafBlock, 2.1, seed + 307);
        placeCanopyCluster(canvas, crownCenter.offset(-1, -1, 1), leafBlock, 2.0, seed + 409);
    }

    /**
     * Fills a squashed, jittered ball of leaves around center through setIfAir, so existing blocks
     * are kept.
     */
    private static void placeCanopyCluster(BlockCanvas canvas, BlockPos center, net.minecraft.world.level.block.Block leafBlock,
                                           double radius, int seed) {
        // The layer loop runs from −r + 1 to r, so the cluster reaches one layer less below the
        // centre than above; e.g. radius 3.0 gives r = 3 and layers −2 to 3.
        int r = Mth.ceil(radius);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r + 1; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Vertical distance is weighted by 1.4, flattening the ball; the jitter shifts
                    // each cell's threshold by up to ±0.4, so the surface is ragged but
                    // repeatable.
                    double d = Math.sqrt(dx * dx + dy * dy * 1.4 + dz * dz);
                    double jitter = (hash01(center.getX() + dx, center.getY() + dy, center.getZ() + dz, seed) - 0.5) * 0.8;
                    if (d + jitter <= radius) {
                        BlockPos p = center.offset(dx, dy, dz);
                        canvas.setIfAir(p, leafBlock.defaultBlockState());
                        // Hanging lower-bough tips for organic underbelly.
                        if (dy == -r + 1 && d > 1.2 && hash01(p.getX(), p.getY(), p.getZ(), seed + 55) < 0.28) {
                            // Only on the lowest layer and away from the middle, 28% of leaves get
                            // one more leaf hanging below them.
                            canvas.setIfAir(p.below(), leafBlock.defaultBlockState());
                        }
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // Roofing: stepped gable with overhang and shadow undercut
    // ------------------------------------------------------------------

    /**
     * Gabled roof of stairs that overhangs every wall edge by one block, with upside-down trim
     * stairs under the eaves and overhang tips. No gable end-wall infill.
     */
    public static void buildSteepGabledRoof(BlockCanvas canvas, int minX, int maxX, int baseY, int minZ, int maxZ,
                                            boolean ridgeAlongZ, net.minecraft.world.level.block.Block fillStair,
                                            net.minecraft.world.level.block.Block trimStair, net.minecraft.world.level.block.Block trimSlab,
                                            net.minecraft.world.level.block.Block trimBlock) {
        // Delegates with no gable fill and no beam, so the gable ends are left open.
        buildSteepGabledRoof(canvas, minX, maxX, baseY, minZ, maxZ, ridgeAlongZ,
                fillStair, trimStair, trimSlab, trimBlock, null, null);
    }

    /**
     * Extended gable builder that can also fill the gable end walls, with optional timber beams
     * and a glass pane in larger gables.
     */
    public static void buildSteepGabledRoof(BlockCanvas canvas, int minX, int maxX, int baseY, int minZ, int maxZ,
                                            boolean ridgeAlongZ, net.minecraft.world.level.block.Block fillStair,
                                            net.minecraft.world.level.block.Block trimStair, net.minecraft.world.level.block.Block trimSlab,
                                            net.minecraft.world.level.block.Block trimBlock, @Nullable net.minecraft.world.level.block.Block gableFill,
                                            @Nullable net.minecraft.world.level.block.Block gableBeam) {
        // Cross is the axis the roof slopes along, perpendicular to the ridge, and along is the
        // ridge axis; the overhang widens each by one block on both sides.
        int crossMin = ridgeAlongZ ? minX : minZ;
        int crossMax = ridgeAlongZ ? maxX : maxZ;
        int alongMin = ridgeAlongZ ? minZ : minX;
        int alongMax = ridgeAlongZ ? maxZ : maxX;
        int overCrossMin = crossMin - 1;
        int overCrossMax = crossMax + 1;
        int overAlongMin = alongMin - 1;
        int overAlongMax = alongMax + 1;
        int outerSpan = overCrossMax - overCrossMin;
        // peakStep is how many one-block rises fit before the two slopes meet; e.g. minX 0 and
        // maxX 6 with the ridge along Z give an overhang from −1 to 7, span 8, peakStep 4 and
        // midCross 3.
        int peakStep = outerSpan / 2;
        int midCross = (overCrossMin + overCrossMax) / 2;

        for (int along = overAlongMin; along <= overAlongMax; along++) {
            // Overhang tips are the outermost rows past the end walls; gable walls are the rows on
            // the wall line itself.
            boolean isOverhangTip = along == overAlongMin || along == overAlongMax;
            boolean isGableWall = along == alongMin || along == alongMax;
            for (int step = 0; step <= peakStep; step++) {
                int y = baseY + step;
                // Each step moves both slopes one block inward and one block up, giving a 45°
                // pitch.
                int lowCoord = overCrossMin + step;
                int highCoord = overCrossMax - step;
                boolean isEave = step == 0;

                // The eave row and the overhang tips use trimStair; the rest of the slope uses
                // fillStair.
                net.minecraft.world.level.block.Block stairToUse = (isOverhangTip || isEave) ? trimStair : fillStair;
                // Low-side stairs face the positive axis (east or south) and high-side stairs the
                // negative one, so both face the ridge.
                Direction lowFace = ridgeAlongZ ? Direction.EAST : Direction.SOUTH;
                Direction highFace = ridgeAlongZ ? Direction.WEST : Direction.NORTH;
                BlockPos lowPos = ridgeAlongZ ? new BlockPos(lowCoord, y, along) : new BlockPos(along, y, lowCoord);
                BlockPos highPos = ridgeAlongZ ? new BlockPos(highCoord, y, along) : new BlockPos(along, y, highCoord);

                // An even span lets the slopes meet in one ridge column, capped by a trim block
                // with a slab above, or a second trim block at the overhang tips; in the example,
                // step 4 gives low = high = 3.
                if (lowCoord == highCoord) {
                    canvas.set(lowPos, trimBlock.defaultBlockState());
                    canvas.set(lowPos.above(), isOverhangTip ? trimBlock.defaultBlockState() : trimSlab.defaultBlockState());
                } else if (highCoord - lowCoord == 1) {
                    canvas.set(lowPos, trimBlock.defaultBlockState());
                    canvas.set(highPos, trimBlock.defaultBlockState());
                    canvas.set(lowPos.above(), trimSlab.defaultBlockState());
                    canvas.set(highPos.above(), trimSlab.defaultBlockState());
                } else {
                    canvas.set(lowPos, stairToUse.defaultBlockState().setValue(StairBlock.FACING, lowFace));
                    canvas.set(highPos, stairToUse.defaultBlockState().setValue(StairBlock.FACING, highFace));
                    // Under eave and tip stairs, an upside-down trim stair facing away from the
                    // ridge forms the shadow undercut.
                    if (isOverhangTip || isEave) {
                        canvas.set(lowPos.below(), trimStair.defaultBlockState()
                                .setValue(StairBlock.FACING, lowFace.getOpposite())
                                .setValue(StairBlock.HALF, Half.TOP));
                        canvas.set(highPos.below(), trimStair.defaultBlockState()
                                .setValue(StairBlock.FACING, highFace.getOpposite())
                                .setValue(StairBlock.HALF, Half.TOP));
                    }
                }

                // Gable end-wall infill: beam along the base row and up the middle, glass pane at step 2.
                if (gableFill != null && isGableWall && highCoord - lowCoord >= 2) {
                    // Infill covers only the cells strictly between the two slope blocks, on the
                    // end-wall rows, and only where at least one such cell exists.
                    for (int c = lowCoord + 1; c <= highCoord - 1; c++) {
                        BlockPos gp = ridgeAlongZ ? new BlockPos(c, y, along) : new BlockPos(along, y, c);
                        // Both beam flags require gableBeam to be non-null, so it is dereferenced
                        // only when set; with no beam, the whole wall apart from the pane is
                        // gableFill.
                        boolean collar = (step == 0) && gableBeam != null;
                        // The mullion runs up the middle column from step 1 to the step below the
                        // peak.
                        boolean mullion = (c == midCross) && gableBeam != null && step >= 1 && step <= peakStep - 1;
                        // The pane needs peakStep of at least 4 and takes priority over the
                        // mullion at step 2; it is always a glass pane, whatever blocks were
                        // supplied.
                        boolean atticPane = peakStep >= 4 && c == midCross && step == 2;
                        BlockState st = atticPane ? net.minecraft.world.level.block.Blocks.GLASS_PANE.defaultBlockState()
                                : (collar || mullion) ? gableBeam.defaultBlockState() : gableFill.defaultBlockState();
                        canvas.set(gp, st);
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // Height-variant ruin erosion
    // ------------------------------------------------------------------

    /**
     * Erodes a volume so each column loses courses based on procedural noise, leaving rubble slabs
     * on the floor, and weathers surviving blocks (burnt wood, cracked bricks, dead plants).
     * Key mod blocks are left untouched.
     */
    public static void applyRuinErosion(BlockCanvas canvas, int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                                        int seed) {
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // Low-frequency column noise decides how high each column can stand, so
                // neighbouring columns ruin to similar heights.
                double colNoise = smoothNoise3D(x * 0.22, 0.0, z * 0.22, seed);
                // maxSurviveY ranges from minY + 1 to maxY because colNoise is below 1; e.g. minY
                // 60, maxY 70 and colNoise 0.5 give 61 + 5 = 66. The two lowest courses are never
                // cut by the height rule.
                int maxSurviveY = minY + 1 + (int) (colNoise * (maxY - minY));
                // Walks each column top-down and reads the canvas afresh each time, so blocks set
                // earlier in this pass, such as rubble slabs at minY, are seen when the loop
                // reaches them.
                for (int y = maxY; y >= minY; y--) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = canvas.get(pos);
                    if (state.isAir()) continue;
                    // These mod blocks are skipped entirely: neither removed nor weathered.
                    if (state.is(ModBlocks.MEMORY_SHRINE.get())
                            || state.is(ModBlocks.LANTERN_WAYSTONE.get())
                            || state.is(ModBlocks.BOSS_SEAL_PEDESTAL.get())
                            || state.is(ModBlocks.HEARTH_CRATE.get())
                            || state.is(ModBlocks.UNLIT_LANTERN.get())) {
                        continue;
                    }
                    // Finer 3D noise lets blocks above the cut survive where it is 0.72 or more,
                    // leaving jagged remnants.
                    double voxelNoise = smoothNoise3D(x * 0.35, y * 0.35, z * 0.35, seed + 17);
                    if (y > maxSurviveY && voxelNoise < 0.72) {
                        canvas.set(pos, Blocks.AIR.defaultBlockState());
                        // A removal within three courses of the floor can drop a rubble slab at
                        // minY, only where the noise is above 0.45 and that floor cell is empty;
                        // the slab is read again later but matches none of the rules below.
                        if (y <= minY + 3 && voxelNoise > 0.45 && canvas.get(new BlockPos(x, minY, z)).isAir()) {
                            canvas.set(new BlockPos(x, minY, z), hash01(x, minY, z, seed + 9) < 0.5
                                    ? Blocks.COBBLESTONE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.BOTTOM)
                                    : Blocks.MOSSY_COBBLESTONE_SLAB.defaultBlockState());
                        }
                        continue;
                    }
                    // Atmospheric wear on surviving faces.
                    if (state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT) || state.is(Blocks.FARMLAND)) {
                        // Soil surfaces turn to coarse dirt, or to basalt 16% of the time.
                        canvas.set(pos, hash01(x, y, z, seed + 3) < 0.16
                                ? Blocks.BASALT.defaultBlockState()
                                : Blocks.COARSE_DIRT.defaultBlockState());
                        continue;
                    }
                    // Stone bricks become cracked 55% of the time and mossy otherwise.
                    if (state.is(Blocks.STONE_BRICKS)) {
                        canvas.set(pos, hash01(x, y, z, seed + 5) < 0.55
                                ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState()
                                : Blocks.MOSSY_STONE_BRICKS.defaultBlockState());
                        continue;
                    }
                    // Planks and calcite char to dark oak planks, or vanish where the voxel noise
                    // is under 0.25.
                    if (state.is(Blocks.OAK_PLANKS) || state.is(Blocks.SPRUCE_PLANKS) || state.is(Blocks.CALCITE)) {
                        canvas.set(pos, voxelNoise < 0.25 ? Blocks.AIR.defaultBlockState() : Blocks.DARK_OAK_PLANKS.defaultBlockState());
                        continue;
                    }
                    if (state.is(Blocks.STRIPPED_SPRUCE_LOG) || state.is(Blocks.STRIPPED_OAK_LOG) || state.is(Blocks.OAK_LOG)) {
                        canvas.set(pos, Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState());
                        continue;
                    }
                    // Surviving glass panes are removed, leaving empty window openings.
                    if (state.is(Blocks.GLASS_PANE)) {
                        canvas.set(pos, Blocks.AIR.defaultBlockState());
                        continue;
                    }
                    // Wooden stairs below noise 0.42 are removed; the rest become dark oak stairs
                    // with their facing and half copied, keeping their shape.
                    if (state.is(Blocks.SPRUCE_STAIRS) || state.is(Blocks.OAK_STAIRS)) {
                        canvas.set(pos, voxelNoise < 0.42 ? Blocks.AIR.defaultBlockState()
                                : Blocks.DARK_OAK_STAIRS.defaultBlockState()
                                .setValue(StairBlock.FACING, state.getValue(StairBlock.FACING))
                                .setValue(StairBlock.HALF, state.getValue(StairBlock.HALF)));
                        continue;
                    }
                    // Listed plants and crops are cleared to air.
                    if (state.is(Blocks.SHORT_GRASS) || state.is(Blocks.FERN) || state.is(Blocks.SWEET_BERRY_BUSH)
                            || state.is(Blocks.POPPY) || state.is(Blocks.DANDELION) || state.is(Blocks.AZURE_BLUET)
                            || state.is(Blocks.CORNFLOWER) || state.is(Blocks.WHEAT)) {
                        canvas.set(pos, Blocks.AIR.defaultBlockState());
                        continue;
                    }
                    // Leaves under noise 0.72 vanish; any leaf that survived the height rule above
                    // maxSurviveY has noise of at least 0.72, so above the cut every leaf becomes
                    // a dead bush, and below it both outcomes occur.
                    if (state.is(Blocks.OAK_LEAVES) || state.is(Blocks.SPRUCE_LEAVES)) {
                        canvas.set(pos, voxelNoise < 0.72 ? Blocks.AIR.defaultBlockState() : Blocks.DEAD_BUSH.defaultBlockState());
                        continue;
                    }
                    // Plain lanterns are swapped for the mod's burnt lantern.
                    if (state.is(Blocks.LANTERN)) {
                        canvas.set(pos, ModBlocks.BURNT_LANTERN.get().defaultBlockState());
                        continue;
                    }
                    // Only water in the two lowest courses becomes gravel; higher water is left as
                    // it is.
                    if (state.is(Blocks.WATER) && y <= minY + 1) {
                        canvas.set(pos, Blocks.GRAVEL.defaultBlockState());
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // Lone-deck environmental settings (grounded basins + endless sea)
    // ------------------------------------------------------------------

    /**
     * Builds a basin around a deck: a mostly flat floor inside {@code innerRim} and noise-shaped
     * hills rising toward {@code outerRadius}. Hills may carry trees; the burnt variant uses
     * scorched ground and dead trunks instead.
     */
    public static void buildGroundedBasin(BlockCanvas canvas, BlockPos center, int innerRim, int outerRadius,
                                          int minLift, int maxLift, int seed,
                                          BlockState floorTop, BlockState hillTop, BlockState subCrust,
                                          BlockState rockWall, boolean forestedHills, boolean burntVariant) {
        int ox = center.getX();
        int oy = center.getY();
        int oz = center.getZ();
        // Scans the square around the centre and keeps the disc of radius outerRadius.
        for (int dx = -outerRadius; dx <= outerRadius; dx++) {
            for (int dz = -outerRadius; dz <= outerRadius; dz++) {
                double dist = Math.hypot(dx, dz);
                if (dist > outerRadius) continue;

                int surfY;
                BlockState surfaceMat;
                if (dist <= innerRim) {
                    // Main deck pad with noisy elevation steps near the rim.
                    double gentle = smoothNoise3D((ox + dx) * 0.08, 0.0, (oz + dz) * 0.08, seed);
                    // Only the outer six blocks of the pad can be raised, by one block, where the
                    // gentle noise exceeds 0.62; with innerRim under 6 the whole pad lies in that
                    // band.
                    int lift = dist < innerRim - 6 ? 0 : (gentle > 0.62 ? 1 : 0);
                    surfY = oy - 1 + lift;
                    if (burntVariant) {
                        // The burnt pad is 25% soul soil and otherwise coarse dirt; the unburnt
                        // pad is all floorTop.
                        surfaceMat = hash01(ox + dx, oy, oz + dz, seed + 5) < 0.25
                                ? Blocks.SOUL_SOIL.defaultBlockState()
                                : Blocks.COARSE_DIRT.defaultBlockState();
                    } else {
                        surfaceMat = floorTop;
                    }
                } else {
                    // t runs from 0 at the rim to 1 at outerRadius; the max guards the division
                    // when the two radii are equal or one apart.
                    double t = Mth.clamp((dist - innerRim) / Math.max(1.0, outerRadius - innerRim), 0.0, 1.0);
                    double hillNoise = smoothNoise3D((ox + dx) * 0.09, 1.0, (oz + dz) * 0.09, seed + 13);
                    // Hill height is t^0.85 times a noise-chosen lift between minLift and maxLift;
                    // e.g. innerRim 20, outerRadius 40 and dist 30 give t 0.5 and t^0.85 ≈ 0.555,
                    // and with hillNoise 0.5 and lifts 2 to 12 the lerp is 7, so ridge ≈ 3.9 and
                    // the surface sits three above oy.
                    double ridge = Math.pow(t, 0.85) * Mth.lerp(hillNoise, minLift, maxLift);
                    surfY = oy - 1 + Mth.floor(Math.round(ridge));
                    if (burntVariant) {
                        // Burnt hills show rockWall only on outer, high-noise ground (t above 0.65
                        // and noise above 0.55), then coarse dirt above noise 0.4, then soul soil.
                        surfaceMat = t > 0.65 && hillNoise > 0.55 ? rockWall
                                : hillNoise > 0.4 ? Blocks.COARSE_DIRT.defaultBlockState()
                                : Blocks.SOUL_SOIL.defaultBlockState();
                    } else {
                        // Rock shows only on high, noisy ground: ridge at least 72% of maxLift and
                        // hillNoise above 0.55.
                        surfaceMat = (ridge >= maxLift * 0.72 && hillNoise > 0.55) ? rockWall : hillTop;
                    }
                }

                canvas.set(new BlockPos(ox + dx, surfY, oz + dz), surfaceMat);
                // Each column gets exactly five blocks under its surface, two of subCrust then
                // three of rockWall; nothing deeper and nothing above the surface is written here.
                for (int d = 1; d <= 5; d++) {
                    BlockPos below = new BlockPos(ox + dx, surfY - d, oz + dz);
                    canvas.set(below, d <= 2 ? subCrust : rockWall);
                }

                // Trees and ground cover on the outer flanks only.
                if (dist > innerRim) {
                    // t is recomputed here without the clamp; with dist between innerRim and
                    // outerRadius it already lies in (0,1].
                    double t = (dist - innerRim) / Math.max(1.0, outerRadius - innerRim);
                    // Tree spots form a grid every 9 blocks from the centre on both axes, since
                    // Java's % also gives 0 for negative multiples, limited to t between 0.16 and
                    // 0.88.
                    if (forestedHills && t > 0.16 && t < 0.88 && (dx % 9 == 0) && (dz % 9 == 0)) {
                        // 72% of grid spots get a tree; rolls below 0.36 pick spruce and the rest
                        // oak.
                        double treeRoll = hash01(ox + dx, surfY, oz + dz, seed + 101);
                        if (treeRoll < 0.72) {
                            net.minecraft.world.level.block.Block log = burntVariant
                                    ? Blocks.STRIPPED_DARK_OAK_LOG
                                    : (treeRoll < 0.36 ? Blocks.SPRUCE_LOG : Blocks.OAK_LOG);
                            net.minecraft.world.level.block.Block leaf = burntVariant
                                    ? Blocks.AIR
                                    : (treeRoll < 0.36 ? Blocks.SPRUCE_LEAVES : Blocks.OAK_LEAVES);
                            if (burntVariant) {
                                // Charred skeletal shafts.
                                int deadH = 3 + (int) (treeRoll * 4.0);
                                // Dead shafts are 3 to 5 blocks tall, since treeRoll is below 0.72
                                // in this branch.
                                for (int dy = 1; dy <= deadH; dy++) {
                                    canvas.set(new BlockPos(ox + dx, surfY + dy, oz + dz), log.defaultBlockState());
                                }
                            } else {
                                // The tree stands one block above the surface, and its seed mixes
                                // the column position; buildCustomTree also puts dirt under its
                                // base, replacing this column's surface block.
                                buildCustomTree(canvas, new BlockPos(ox + dx, surfY + 1, oz + dz), log, leaf, ox + dx * 31 + oz + dz);
                            }
                        }
                    } else if (!burntVariant && t > 0.08 && hash01(ox + dx, surfY, oz + dz, seed + 203) < 0.08) {
                        // Ground cover goes on cells that are not tree spots, or on every cell
                        // when forests are off; grid spots that rolled no tree get none. 8% of
                        // cells past t 0.08 qualify, and 35% of them get a fern.
                        net.minecraft.world.level.block.Block dec = hash01(ox + dx, surfY, oz + dz, seed + 211) < 0.35
                                ? Blocks.FERN : Blocks.SHORT_GRASS;
                        // Cover only goes into air, so it never replaces a leaf or log placed by
                        // an earlier tree.
                        canvas.setIfAir(new BlockPos(ox + dx, surfY + 1, oz + dz), dec.defaultBlockState());
                    }
                }
            }
        }
    }

    /**
     * Sea ring outside a lagoon: shallow water over a prismarine seabed, broken by stone and
     * dark-prismarine stacks (moss-topped when tall) and a rocky outer rim.
     */
    public static void buildEndlessSeaHorizon(BlockCanvas canvas, BlockPos center, int lagoonInner, int outerRadius,
                                              int seed) {
        int ox = center.getX();
        int oy = center.getY();
        int oz = center.getZ();
        for (int dx = -outerRadius; dx <= outerRadius; dx++) {
            for (int dz = -outerRadius; dz <= outerRadius; dz++) {
                double dist = Math.hypot(dx, dz);
                // Only the ring between lagoonInner and outerRadius is touched; the lagoon inside
                // is left as it was.
                if (dist > outerRadius || dist < lagoonInner) continue;

                double stackNoise = smoothNoise3D((ox + dx) * 0.12, 0.0, (oz + dz) * 0.12, seed);
                // Sea stacks need to be at least 14 blocks out from the lagoon and have noise
                // above 0.74; the rim band in the last six blocks needs only 0.45.
                boolean seaStack = dist >= lagoonInner + 14 && stackNoise > 0.74;
                boolean outerCliffRim = dist >= outerRadius - 6 && stackNoise > 0.45;

                if (seaStack || outerCliffRim) {
                    // Height grows with the noise: 0.45 gives 6, and 0.74 gives 6 + round(9.28) =
                    // 15.
                    int h = 6 + Mth.floor(Math.round((stackNoise - 0.45) * 32.0));
                    // Rock columns start four blocks below the centre's Y and run up to h.
                    for (int dy = -4; dy <= h; dy++) {
                        BlockPos sp = new BlockPos(ox + dx, oy + dy, oz + dz);
                        // The top two layers are moss where the noise exceeds 0.65; otherwise
                        // every fourth layer (dy = −4, 0, 4, …) is dark prismarine and the rest
                        // stone.
                        BlockState rock = dy >= h - 1 && stackNoise > 0.65
                                ? Blocks.MOSS_BLOCK.defaultBlockState()
                                : (dy % 4 == 0 ? Blocks.DARK_PRISMARINE.defaultBlockState()
                                : Blocks.STONE.defaultBlockState());
                        canvas.set(sp, rock);
                    }
                    continue;
                }

                // Water column over a layered seabed.
                canvas.set(new BlockPos(ox + dx, oy - 1, oz + dz), Blocks.WATER.defaultBlockState());
                // Open sea has two water layers just below the centre's Y, over prismarine, dark
                // prismarine and stone.
                canvas.set(new BlockPos(ox + dx, oy - 2, oz + dz), Blocks.WATER.defaultBlockState());
                canvas.set(new BlockPos(ox + dx, oy - 3, oz + dz), Blocks.PRISMARINE.defaultBlockState());
                canvas.set(new BlockPos(ox + dx, oy - 4, oz + dz), Blocks.DARK_PRISMARINE.defaultBlockState());
                canvas.set(new BlockPos(ox + dx, oy - 5, oz + dz), Blocks.STONE.defaultBlockState());
            }
        }
    }

    /**
     * Canyon ring: a deepslate floor and noise-wobbled walls rising outward from
     * {@code canyonStartR}, banded in strata with occasional amethyst.
     */
    public static void buildSheerCanyonWalls(BlockCanvas canvas, BlockPos center, int canyonStartR, int outerRadius,
                                             int seed) {
        int ox = center.getX();
        int oy = center.getY();
        int oz = center.getZ();
        for (int dx = -outerRadius; dx <= outerRadius; dx++) {
            for (int dz = -outerRadius; dz <= outerRadius; dz++) {
                double dist = Math.hypot(dx, dz);
                // Only the ring from canyonStartR to outerRadius is written; the floor inside it
                // is left as it was.
                if (dist > outerRadius || dist < canyonStartR) continue;

                // wobble shifts the effective distance by up to about ±2.25 blocks, so the foot
                // line of the walls is irregular.
                double wobble = (smoothNoise3D((ox + dx) * 0.11, 0.0, (oz + dz) * 0.11, seed) - 0.5) * 4.5;
                // t ramps from 0 to 1 over eight blocks past the wobbled start radius.
                double t = Mth.clamp((dist + wobble - canyonStartR) / 8.0, 0.0, 1.0);
                // Walls reach round(t·25 + noise·4), from 0 to 29; even at t = 0 a column can rise
                // up to 4 blocks.
                int wallHeight = Mth.floor(Math.round(t * 25.0 + smoothNoise3D((ox + dx) * 0.2, 2.0, (oz + dz) * 0.2, seed + 9) * 4.0));

                // Every ring column gets a two-layer floor below the centre's Y, deepslate under
                // cobbled deepslate.
                canvas.set(new BlockPos(ox + dx, oy - 2, oz + dz), Blocks.DEEPSLATE.defaultBlockState());
                canvas.set(new BlockPos(ox + dx, oy - 1, oz + dz), Blocks.COBBLED_DEEPSLATE.defaultBlockState());
                // dy starts at 0, so each column has at least one block at the centre's Y.
                for (int dy = 0; dy <= wallHeight; dy++) {
                    BlockPos p = new BlockPos(ox + dx, oy + dy, oz + dz);
                    // Strata bands + amethyst micro-cliffs at intervals.
                    BlockState strata;
                    // Amethyst can appear on layers 3, 10, 17 and 24 at an 18% rate, overriding
                    // the band. Otherwise the layers are deepslate below 6, tuff bricks on layers
                    // 6, 9 and 12 among cobbled deepslate up to 12, stone from 13 to 19, and
                    // andesite above.
                    if (dy % 7 == 3 && hash01(p.getX(), p.getY(), p.getZ(), seed + 31) < 0.18) {
                        strata = Blocks.AMETHYST_BLOCK.defaultBlockState();
                    } else if (dy < 6) {
                        strata = Blocks.DEEPSLATE.defaultBlockState();
                    } else if (dy < 13) {
                        strata = (dy % 3 == 0) ? Blocks.TUFF_BRICKS.defaultBlockState() : Blocks.COBBLED_DEEPSLATE.defaultBlockState();
                    } else if (dy < 20) {
                        strata = Blocks.STONE.defaultBlockState();
                    } else {
                        strata = Blocks.ANDESITE.defaultBlockState();
                    }
                    canvas.set(p, strata);
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // Shutters
    // ------------------------------------------------------------------

    /** Trapdoor state used as a window shutter: open, bottom half, facing outward. */
    public static BlockState openShutter(net.minecraft.world.level.block.Block trapdoor, Direction facingOutward) {
        // trapdoor must carry the trapdoor FACING, OPEN and HALF properties, or setValue throws.
        return trapdoor.defaultBlockState()
                .setValue(TrapDoorBlock.FACING, facingOutward)
                .setValue(TrapDoorBlock.OPEN, true)
                .setValue(TrapDoorBlock.HALF, Half.BOTTOM);
    }
}
