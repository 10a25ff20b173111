package com.brinomex.sbwchunkload.ticket;

import com.brinomex.sbwchunkload.config.ChunkLoadingConfig;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;

/**
 * One instance per ServerLevel, held in a weak map so a manager can go once its level is
 * unreferenced. A per-chunk reference count decides when that chunk's single ticket is added or
 * removed.
 */
public final class ChunkTicketManager {
    private static final int TICKET_VALUE = 23420;
    private static final int TICKET_LIFESPAN_TICKS = 100;
    private static final Map<ServerLevel, ChunkTicketManager> MANAGERS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final TicketType<Integer> PROJECTILE_TICKET = TicketType.m_9465_(
            "sbwchunkload:projectile", Integer::compareTo, TICKET_LIFESPAN_TICKS);
    private final TicketCache ticketCache = new TicketCache();
    /**
     * Volatile so getters can read without taking the instance lock. The counters below are only
     * written under that lock.
     */
    private volatile int ticketLevel = 3;
    private volatile long ticketsIssued = 0;
    private volatile long skippedAlreadyTicking = 0;
    private volatile long skippedByCooldown = 0;
    private volatile long skippedOutsideBorder = 0;
    private volatile long skippedCapacity = 0;

    private ChunkTicketManager() {
    }

    public static synchronized ChunkTicketManager forLevel(ServerLevel level) {
        return MANAGERS.computeIfAbsent(level, k -> new ChunkTicketManager());
    }

    public synchronized void setTicketLevel(int level) {
        // Clamped to 1..3. For example, 0 becomes 1 and 5 becomes 3.
        this.ticketLevel = Math.min(3, Math.max(1, level));
    }

    public int getTicketLevel() {
        return this.ticketLevel;
    }

    /**
     * Checks run in a fixed order: smart loading, world border, capacity, then cooldown. Capacity
     * only limits acquiring a new chunk, since chunks already held still gain a reference at the
     * cap. The reference is taken before the cooldown check, so a request skipped by cooldown
     * still needs a matching release.
     */
    public synchronized void requestTicket(ServerLevel level, long chunkKey, int tick) {
        if (ChunkLoadingConfig.SMART_CHUNK_LOADING.get() && level.m_143340_(new ChunkPos(chunkKey).m_45615_())) {
            ++this.skippedAlreadyTicking;
            return;
        }

        if (!isInsideWorldBorder(level, chunkKey)) {
            ++this.skippedOutsideBorder;
            return;
        }

        TicketEntry entry = this.ticketCache.getOrCreate(chunkKey, tick);
        if (entry.refCount == 0) {
            // The entry created above stays in the cache with refCount 0 on this return and is
            // later removed by pruneExpired.
            if (this.ticketCache.getCount() >= ChunkLoadingConfig.MAX_ACTIVE_TICKETS.get()) {
                ++this.skippedCapacity;
                return;
            }
            // Fresh acquire: force the cooldown open so addTicket runs on this tick.
            entry.refCount = 1;
            entry.releaseTick = -1;
            entry.lastTick = tick - 1000000;
            this.ticketCache.increment();
        } else {
            ++entry.refCount;
        }
        int cooldown = ChunkLoadingConfig.TICKET_INTERVAL_TICKS.get();
        // Example: cooldown 20 and lastTick 100. Tick 115 is skipped; tick 120 reapplies.
        if (tick - entry.lastTick < cooldown) {
            ++this.skippedByCooldown;
            return;
        }
        this.addTicket(level, entry, tick);
    }

    /**
     * For a chunk not held, this behaves as requestTicket and takes a reference. For a held chunk
     * it only refreshes the ticket and leaves refCount unchanged.
     */
    public synchronized void renewTicket(ServerLevel level, long chunkKey, int tick) {
        TicketEntry entry = this.ticketCache.get(chunkKey);
        if (entry == null || entry.refCount == 0) {
            this.requestTicket(level, chunkKey, tick);
            return;
        }

        if (!isInsideWorldBorder(level, chunkKey)) {
            ++this.skippedOutsideBorder;
            return;
        }

        int cooldown = ChunkLoadingConfig.TICKET_INTERVAL_TICKS.get();
        if (tick - entry.lastTick < cooldown) {
            ++this.skippedByCooldown;
            return;
        }
        this.addTicket(level, entry, tick);
    }

    /**
     * Unknown or unheld chunks are ignored, so extra releases cannot push refCount below zero. The
     * ticket goes only when the last holder releases, and that tick is recorded for pruning.
     */
    public synchronized void releaseTicket(ServerLevel level, long chunkKey, int tick) {
        TicketEntry entry = this.ticketCache.get(chunkKey);
        if (entry == null || entry.refCount <= 0) {
            return;
        }
        --entry.refCount;
        if (entry.refCount == 0) {
            entry.releaseTick = tick;
            this.ticketCache.decrement();
            this.removeTicket(level, entry);
        }
    }

    public synchronized void releaseAll(ServerLevel level) {
        // Iterates a snapshot, then clears both the entries and the held count.
        for (Map.Entry<Long, TicketEntry> item : this.ticketCache.snapshot()) {
            this.removeTicket(level, item.getValue());
        }
        this.ticketCache.clear();
    }

    /**
     * Bypasses the config, tickability, capacity and cooldown checks, so the ticket is always
     * added.
     */
    public synchronized void forceTicket(ServerLevel level, long chunkKey, int tick) {
        TicketEntry entry = this.ticketCache.getOrCreate(chunkKey, tick);
        if (entry.refCount == 0) {
            this.ticketCache.increment();
        }
        ++entry.refCount;
        entry.releaseTick = -1;
        this.addTicket(level, entry, tick);
    }

    /**
     * Forced and normal holds share one reference count per chunk.
     */
    public synchronized void releaseForced(ServerLevel level, long chunkKey, int tick) {
        this.releaseTicket(level, chunkKey, tick);
    }

    /** Number of chunks this manager currently holds a ticket for. */
    public int activeTicketCount() {
        return this.ticketCache.getCount();
    }

    /** How many held tickets sit on chunks that are entity-ticking in the given level. */
    public int countTicketsInLevel(ServerLevel level) {
        int n = 0;
        for (Map.Entry<Long, TicketEntry> item : this.ticketCache.snapshot()) {
            TicketEntry entry = item.getValue();
            if (entry.refCount > 0
                    && level.m_143340_(new ChunkPos(entry.chunkKey).m_45615_())) {
                ++n;
            }
        }
        return n;
    }

    private static boolean isInsideWorldBorder(ServerLevel level, long chunkKey) {
        ChunkPos pos = new ChunkPos(chunkKey);
        return level.m_6857_().m_61937_(pos.m_45615_());
    }

    private void addTicket(ServerLevel level, TicketEntry entry, int tick) {
        ServerChunkCache chunkSource = level.m_7726_();
        ChunkPos center = new ChunkPos(entry.chunkKey);
        // A ticket held at an earlier ticket level goes first, as release removes only the applied one.
        if (entry.appliedLevel >= 0 && entry.appliedLevel != this.ticketLevel) {
            this.removeTicket(level, entry);
        }
        chunkSource.m_8387_(PROJECTILE_TICKET, center, this.ticketLevel, TICKET_VALUE);
        entry.appliedLevel = this.ticketLevel;
        entry.lastTick = tick;
        ++this.ticketsIssued;
    }

    /**
     * Removes the ticket that was actually applied for this entry. Removal must use the
     * applied level rather than the live configured level so that a config change between
     * addTicket and release cannot leak (or prematurely drop) a ticket.
     */
    private void removeTicket(ServerLevel level, TicketEntry entry) {
        // -1 means no applied level was recorded, so the current level is used.
        int removeLevel = entry.appliedLevel >= 0 ? entry.appliedLevel : this.ticketLevel;
        ServerChunkCache chunkSource = level.m_7726_();
        chunkSource.m_8438_(PROJECTILE_TICKET, new ChunkPos(entry.chunkKey), removeLevel, TICKET_VALUE);
        entry.appliedLevel = -1;
    }

    /**
     * Only entries with no holders that were released more than ticketTTLTicks ago are
     * dropped.
     */
    public synchronized void pruneExpired(int now) {
        ticketCache.prune(now, ChunkLoadingConfig.TICKET_TTL_TICKS.get());
    }

    public TicketCache getTicketCache() {
        return this.ticketCache;
    }

    public long getTicketsIssued() {
        return this.ticketsIssued;
    }

    public long getSkippedAlreadyTicking() {
        return this.skippedAlreadyTicking;
    }

    public long getSkippedByCooldown() {
        return this.skippedByCooldown;
    }

    public long getSkippedOutsideBorder() {
        return this.skippedOutsideBorder;
    }

    public long getSkippedCapacity() {
        return this.skippedCapacity;
    }
}
