package com.brinomex.sbwchunkload.ticket;

/**
 * -1 in appliedLevel or releaseTick means not set.
 */
public final class TicketEntry {
   final long chunkKey;
   int refCount;
   int lastTick;
   int appliedLevel = -1;
   int releaseTick = -1;

   TicketEntry(long chunkKey, int tick) {
      this.chunkKey = chunkKey;
      // Starts a million ticks in the past, so the first request passes any cooldown.
      this.lastTick = tick - 1000000;
   }
}
