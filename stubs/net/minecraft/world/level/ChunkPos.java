// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.ChunkPos (SRG names), for building and running the mod here.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int f_45578_;
    public final int f_45579_;

    public ChunkPos(int x, int z) {
        this.f_45578_ = x;
        this.f_45579_ = z;
    }

    public ChunkPos(long packed) {
        this((int) packed, (int) (packed >>> 32));
    }

    public ChunkPos(BlockPos pos) {
        this(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** toLong */
    public long m_45588_() {
        return m_45589_(this.f_45578_, this.f_45579_);
    }

    /** asLong: x in the low 32 bits, z in the high 32 bits. */
    public static long m_45589_(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    /** getWorldPosition: the chunk's first block at y 0. */
    public BlockPos m_45615_() {
        return new BlockPos(this.f_45578_ << 4, 0, this.f_45579_ << 4);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ChunkPos pos && pos.f_45578_ == this.f_45578_ && pos.f_45579_ == this.f_45579_;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(m_45588_());
    }

    @Override
    public String toString() {
        return "[" + this.f_45578_ + ", " + this.f_45579_ + "]";
    }
}
