// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerLevel (SRG names): its entities move by their
// velocity once a tick, and only while their chunk is entity-ticking.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final List<Entity> entities = new ArrayList<>();

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    /** isPositionEntityTicking */
    public boolean m_143340_(BlockPos pos) {
        return this.chunkSource.chunkLevel(new ChunkPos(pos)) <= 31;
    }

    @Override
    public boolean m_46749_(BlockPos pos) {
        return this.chunkSource.chunkLevel(new ChunkPos(pos)) <= 33;
    }

    /** getChunkSource */
    public ServerChunkCache m_7726_() {
        return this.chunkSource;
    }

    /** getServer */
    public MinecraftServer m_7654_() {
        return this.server;
    }

    /** Stand-in only: the entity joins this level, as a fired projectile does. */
    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        this.entities.add(entity);
        this.server.post(new EntityJoinLevelEvent(entity, this));
        return true;
    }

    /** Stand-in only. */
    public List<Entity> getEntities() {
        return this.entities;
    }

    /** Stand-in only: drops removed entities, then moves each one whose chunk is entity-ticking. */
    public void tick() {
        this.entities.removeIf(Entity::m_213877_);
        for (Entity entity : this.entities) {
            if (m_143340_(BlockPos.m_274446_(entity.m_20182_()))) {
                entity.setPos(entity.m_20182_().m_82549_(entity.m_20184_()));
            }
        }
    }
}
