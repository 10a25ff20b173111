// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.Level (SRG names).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.border.WorldBorder;

public abstract class Level {
    private final WorldBorder worldBorder = new WorldBorder();

    /** getWorldBorder */
    public WorldBorder m_6857_() {
        return this.worldBorder;
    }

    /** hasChunkAt: the chunk is loaded. */
    public abstract boolean m_46749_(BlockPos pos);

    /** isClientSide */
    public boolean m_5776_() {
        return false;
    }
}
