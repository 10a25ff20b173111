// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.Vec3 (SRG names), for building and running the mod here.
package net.minecraft.world.phys;

import net.minecraft.core.Position;

/**
 * Keeps only the coordinate accessors and five of Minecraft's vector methods; the real Vec3 has
 * many more, such as subtract and distanceTo.
 */
public class Vec3 implements Position {
    public final double f_82479_;
    public final double f_82480_;
    public final double f_82481_;

    public Vec3(double x, double y, double z) {
        this.f_82479_ = x;
        this.f_82480_ = y;
        this.f_82481_ = z;
    }

    public double m_7096_() {
        return this.f_82479_;
    }

    public double m_7098_() {
        return this.f_82480_;
    }

    public double m_7094_() {
        return this.f_82481_;
    }

    /** length */
    public double m_82553_() {
        return Math.sqrt(m_82556_());
    }

    /** lengthSqr */
    public double m_82556_() {
        return this.f_82479_ * this.f_82479_ + this.f_82480_ * this.f_82480_ + this.f_82481_ * this.f_82481_;
    }

    /** add */
    public Vec3 m_82549_(Vec3 other) {
        return new Vec3(this.f_82479_ + other.f_82479_, this.f_82480_ + other.f_82480_, this.f_82481_ + other.f_82481_);
    }

    /** scale */
    public Vec3 m_82490_(double factor) {
        return new Vec3(this.f_82479_ * factor, this.f_82480_ * factor, this.f_82481_ * factor);
    }

    /** normalize: a near-zero vector stays zero. */
    public Vec3 m_82541_() {
        double length = m_82553_();
        return length < 1.0E-4D ? new Vec3(0.0D, 0.0D, 0.0D) : m_82490_(1.0D / length);
    }
}
