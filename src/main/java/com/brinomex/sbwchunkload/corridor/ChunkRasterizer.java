/*
 * Turns a straight segment between two world positions into the chunk values a corridor must
 * cover, returned as a long array in hash set order. Both ends are reduced to chunk coordinates
 * and the start area is added. Unless both ends share a cell, the walk steps one cell at a time
 * along whichever axis reaches its next chunk boundary first, adding an area around each cell it
 * enters.
 */
package com.brinomex.sbwchunkload.corridor;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

/**
 * Walks the XZ chunk grid between two positions with a DDA algorithm and expands
 * each visited cell into a (2R-1) x (2R-1) chunk block. The end cell is always
 * expanded as well.
 */
public final class ChunkRasterizer {
    private static final double CHUNK_SIZE = 16.0D;

    private ChunkRasterizer() {
    }

    public static long[] rasterize(Vec3 from, Vec3 to, int radius) {
        // Only f_82479_ and f_82481_ of each Vec3 are read, so the third component has no effect
        // on the result.
        int startX = toChunkCoord(from.f_82479_);
        int startZ = toChunkCoord(from.f_82481_);
        int endX = toChunkCoord(to.f_82479_);
        int endZ = toChunkCoord(to.f_82481_);

        Set<Long> result = new HashSet<>();
        addArea(result, startX, startZ, radius);
        if (startX == endX && startZ == endZ) {
            return toArray(result);
        }

        double deltaX = to.f_82479_ - from.f_82479_;
        double deltaZ = to.f_82481_ - from.f_82481_;
        int stepX = deltaX > 0.0D ? 1 : (deltaX < 0.0D ? -1 : 0);
        int stepZ = deltaZ > 0.0D ? 1 : (deltaZ < 0.0D ? -1 : 0);

        // tDelta is the fraction of the segment needed to cross one whole chunk, and tMax is the
        // fraction at which the next boundary is reached. Going from 0 to 40 along one axis gives
        // tDelta 16/40 = 0.4 and tMax (16 - 0)/40 = 0.4. An axis with no movement gets infinity,
        // so it is never chosen.
        double tDeltaX = stepX == 0 ? Double.POSITIVE_INFINITY : CHUNK_SIZE / Math.abs(deltaX);
        double tDeltaZ = stepZ == 0 ? Double.POSITIVE_INFINITY : CHUNK_SIZE / Math.abs(deltaZ);
        double tMaxX = stepX == 0 ? Double.POSITIVE_INFINITY
                : ((stepX > 0 ? (startX + 1) * CHUNK_SIZE : startX * CHUNK_SIZE) - from.f_82479_) / deltaX;
        double tMaxZ = stepZ == 0 ? Double.POSITIVE_INFINITY
                : ((stepZ > 0 ? (startZ + 1) * CHUNK_SIZE : startZ * CHUNK_SIZE) - from.f_82481_) / deltaZ;

        int cx = startX;
        int cz = startZ;
        // Caps the loop at the Manhattan cell distance plus a margin of 8, which bounds the work
        // even if floating-point steps miss the end cell.
        int guard = Math.abs(endX - startX) + Math.abs(endZ - startZ) + 8;
        while ((cx != endX || cz != endZ) && guard-- > 0) {
            // The smaller tMax marks the boundary the segment crosses next.
            if (tMaxX < tMaxZ) {
                cx += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxZ < tMaxX) {
                cz += stepZ;
                tMaxZ += tDeltaZ;
            } else {
                // Diagonal crossing of a grid corner: cover both neighbouring cells.
                if (stepX != 0) {
                    addArea(result, cx + stepX, cz, radius);
                }
                if (stepZ != 0) {
                    addArea(result, cx, cz + stepZ, radius);
                }
                cx += stepX;
                cz += stepZ;
                tMaxX += tDeltaX;
                tMaxZ += tDeltaZ;
            }
            addArea(result, cx, cz, radius);
        }
        // Make sure the end cell is inside the corridor even if the walk stopped
        // early because of the guard limit.
        addArea(result, endX, endZ, radius);
        return toArray(result);
    }

    private static int toChunkCoord(double blockCoord) {
        // NaN or infinite coordinates map to chunk 0 instead of going through a cast.
        if (!Double.isFinite(blockCoord)) {
            return 0;
        }
        // floor is used instead of a plain cast so negative coordinates round down; -1.0 gives
        // chunk -1 rather than 0.
        return (int) Math.floor(blockCoord / CHUNK_SIZE);
    }

    private static void addArea(Set<Long> result, int centerX, int centerZ, int radius) {
        // A radius of 1 or less adds only the centre chunk; radius 3 gives range 2 and a 5 x 5
        // block of 25 chunks.
        int range = Math.max(1, radius) - 1;
        for (int x = -range; x <= range; x++) {
            for (int z = -range; z <= range; z++) {
                // Areas of neighbouring cells overlap heavily, and the set merges the repeats.
                result.add(ChunkPos.m_45589_(centerX + x, centerZ + z));
            }
        }
    }

    private static long[] toArray(Set<Long> pairs) {
        long[] result = new long[pairs.size()];
        int index = 0;
        for (Long pair : pairs) {
            result[index++] = pair;
        }
        return result;
    }
}
