/*
 * Compares two arrays of packed chunk values and splits them into values only in the current
 * array, values in both, and values only in the previous one. Both arrays are first copied into
 * hash sets, so duplicates collapse, and the order of each returned array follows set iteration,
 * not input order.
 */
package com.brinomex.sbwchunkload.corridor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Computes the chunk difference between two corridors.
 */
public final class ChunkCorridor {
    private ChunkCorridor() {
    }

    /** Computes the add, retain and remove sets for a corridor update. */
    public static ChunkCorridorDiff diff(long[] previousPairs, long[] currentPairs) {
        // For previous {1, 2, 3} and current {2, 3, 4}, add is {4}, retain is {2, 3} and remove is
        // {1}; every distinct value lands in exactly one of the three arrays.
        Set<Long> previous = toSet(previousPairs);
        Set<Long> current = toSet(currentPairs);
        long[] add = difference(current, previous);
        long[] remove = difference(previous, current);
        long[] retain = intersection(previous, current);
        return new ChunkCorridorDiff(add, retain, remove);
    }

    private static Set<Long> toSet(long[] values) {
        Set<Long> result = new HashSet<>();
        for (long value : values) {
            result.add(value);
        }
        return result;
    }

    /**
     * Keeps the values of source that reference lacks, in source iteration order.
     */
    private static long[] difference(Set<Long> source, Set<Long> reference) {
        List<Long> result = new ArrayList<>();
        for (Long value : source) {
            if (!reference.contains(value)) {
                result.add(value);
            }
        }
        return toArray(result);
    }

    private static long[] intersection(Set<Long> source, Set<Long> reference) {
        List<Long> result = new ArrayList<>();
        for (Long value : source) {
            if (reference.contains(value)) {
                result.add(value);
            }
        }
        return toArray(result);
    }

    /**
     * Unboxes each Long into a primitive array of exactly the list's size.
     */
    private static long[] toArray(List<Long> values) {
        long[] result = new long[values.size()];
        for (int i = 0; i < values.size(); i++) {
            result[i] = values.get(i);
        }
        return result;
    }
}
