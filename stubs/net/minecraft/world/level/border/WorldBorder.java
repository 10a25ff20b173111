// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.border.WorldBorder (SRG names): a square around 0,0.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private double size = 5.9999968E7D;

    /** isWithinBounds */
    public boolean m_61937_(BlockPos pos) {
        double half = this.size / 2.0D;
        return pos.m_123341_() >= -half && pos.m_123341_() < half && pos.m_123343_() >= -half && pos.m_123343_() < half;
    }

    /** Stand-in only: the side length, as /worldborder set does. */
    public void setSize(double size) {
        this.size = size;
    }
}
