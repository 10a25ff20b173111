/*
 * Holds the three arrays built by ChunkCorridor.diff. The getters return the stored arrays
 * themselves, so a change to an element is seen by every holder.
 */
package com.brinomex.sbwchunkload.corridor;

/**
 * Chunk delta between two corridors.
 */
public final class ChunkCorridorDiff {
    private final long[] added;
    private final long[] retained;
    private final long[] removed;

    ChunkCorridorDiff(long[] added, long[] retained, long[] removed) {
        this.added = added;
        this.retained = retained;
        this.removed = removed;
    }

    public long[] getAdded() {
        return this.added;
    }

    public long[] getRetained() {
        return this.retained;
    }

    public long[] getRemoved() {
        return this.removed;
    }
}
