// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerChunkCache (SRG names): holds region tickets
// and gives each chunk its level. Loaded at 33 or lower, entity-ticking at 31 or lower; the lowest level wins.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    private record Ticket(TicketType<?> type, ChunkPos pos, int distance, Object value) {
    }

    private final ServerLevel level;
    /** Keyed by type, chunk, distance and value: the same ticket added twice is held once. */
    private final Set<Ticket> tickets = new HashSet<>();

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** addRegionTicket */
    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        this.tickets.add(new Ticket(type, pos, distance, value));
    }

    /** removeRegionTicket */
    public <T> void m_8438_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        this.tickets.remove(new Ticket(type, pos, distance, value));
    }

    /**
     * Stand-in only: a chunk within the simulation distance of a player is entity-ticking (31); a ticket of
     * distance d gives 33 - d + r at Chebyshev distance r. Unloaded chunks get Integer.MAX_VALUE.
     */
    public int chunkLevel(ChunkPos pos) {
        int result = Integer.MAX_VALUE;
        int simulationDistance = this.level.m_7654_().m_6846_().m_184213_();
        for (ServerPlayer player : this.level.m_7654_().m_6846_().getPlayers()) {
            if (distance(pos, player.m_146902_()) <= simulationDistance) {
                result = 31;
            }
        }
        for (Ticket ticket : this.tickets) {
            result = Math.min(result, 33 - ticket.distance() + distance(pos, ticket.pos()));
        }
        return result;
    }

    private static int distance(ChunkPos a, ChunkPos b) {
        return Math.max(Math.abs(a.f_45578_ - b.f_45578_), Math.abs(a.f_45579_ - b.f_45579_));
    }
}
