/*
 * Maps chunk keys to ticket entries and keeps a separate count of held chunks, which callers raise
 * and lower themselves. Released entries stay in the map until pruned, so entryCount can exceed
 * getCount.
 */
package com.brinomex.sbwchunkload.ticket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class TicketCache {
   private final Map<Long, TicketEntry> entries = new ConcurrentHashMap<>();
   private final AtomicInteger count = new AtomicInteger();

   public TicketEntry getOrCreate(long chunkKey, int tick) {
      // Atomic per key; the tick only sets up a newly created entry and is ignored for an existing
      // one.
      return this.entries.computeIfAbsent(chunkKey, key -> new TicketEntry(key, tick));
   }

   public TicketEntry get(long chunkKey) {
      return this.entries.get(chunkKey);
   }

   public void increment() {
      this.count.incrementAndGet();
   }

   public void decrement() {
      // Floors at zero, so an extra decrement cannot make the count negative.
      this.count.updateAndGet(v -> v > 0 ? v - 1 : 0);
   }

   public int getCount() {
      return this.count.get();
   }

   /**
    * Example: released at tick 100 with maxAge 200, the entry is kept through tick 300 and removed
    * at 301. An entry never released keeps releaseTick -1 and is measured from there.
    */
   public int prune(int now, int maxAge) {
      int removed = 0;
      Iterator<Map.Entry<Long, TicketEntry>> it = this.entries.entrySet().iterator();

      while(it.hasNext()) {
         TicketEntry entry = it.next().getValue();
         if (entry.refCount <= 0 && now - entry.releaseTick > maxAge) {
            // ConcurrentHashMap supports removal through this iterator, and the iterator does not
            // throw on concurrent changes.
            it.remove();
            ++removed;
         }
      }

      return removed;
   }

   public int entryCount() {
      return this.entries.size();
   }

   public List<Map.Entry<Long, TicketEntry>> snapshot() {
      // Copies the entry list so callers can iterate while the map changes; the entry objects
      // themselves are shared.
      return new ArrayList<>(this.entries.entrySet());
   }

   public void clear() {
      this.entries.clear();
      this.count.set(0);
   }
}
