/*
 * Holds fixed settings per profile, read through getters: load priority, chunk range and track
 * distance. STATIC has the largest int priority with zero range and distance, and FAST_LINEAR has
 * the lowest priority number, 1.
 */
package com.brinomex.sbwchunkload.classifier;

public enum ProjectileProfile {
    FAST_LINEAR(1, 24, 128),
    SLOW_LINEAR(4, 16, 96),
    HEAVY(2, 24, 128),
    BALLISTIC(3, 16, 64),
    STATIC(Integer.MAX_VALUE, 0, 0);

    private final int loadPriority;
    private final int chunkRange;
    private final int trackDistance;

    ProjectileProfile(int loadPriority, int chunkRange, int trackDistance) {
        this.loadPriority = loadPriority;
        this.chunkRange = chunkRange;
        this.trackDistance = trackDistance;
    }

    public int getPriority() { return loadPriority; }
    public int getChunkRange() { return chunkRange; }
    public int getTrackDistance() { return trackDistance; }

}
