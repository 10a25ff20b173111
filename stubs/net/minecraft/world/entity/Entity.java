// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Entity (SRG names).
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final UUID uuid = UUID.randomUUID();
    private Vec3 position = new Vec3(0.0D, 0.0D, 0.0D);
    private Vec3 deltaMovement = new Vec3(0.0D, 0.0D, 0.0D);
    private Level level;
    private boolean removed;

    /** getDeltaMovement */
    public Vec3 m_20184_() {
        return this.deltaMovement;
    }

    /** Stand-in only. */
    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    /** getUUID */
    public UUID m_20148_() {
        return this.uuid;
    }

    /** chunkPosition */
    public ChunkPos m_146902_() {
        return new ChunkPos(BlockPos.m_274446_(this.position));
    }

    /** position */
    public Vec3 m_20182_() {
        return this.position;
    }

    /** Stand-in only: moves the entity to a position. */
    public void setPos(Vec3 position) {
        this.position = position;
    }

    /** isRemoved */
    public boolean m_213877_() {
        return this.removed;
    }

    /** isAlive */
    public boolean m_6084_() {
        return !this.removed;
    }

    /** level */
    public Level m_9236_() {
        return this.level;
    }

    /** Stand-in only: the level the entity is in. */
    public void setLevel(Level level) {
        this.level = level;
    }

    /** Stand-in only: removes the entity, as a hit or despawn does. */
    public void discard() {
        this.removed = true;
    }
}
