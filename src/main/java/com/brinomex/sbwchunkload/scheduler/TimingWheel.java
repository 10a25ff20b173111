/*
 * Spreads projectile states over twenty per-tick slots so each one is revisited a set number of
 * ticks later.
 */
package com.brinomex.sbwchunkload.scheduler;

import com.brinomex.sbwchunkload.state.ProjectileState;

public final class TimingWheel {
   public static final int SLOT_COUNT = 20;
   private final UpdateBucket[] buckets = new UpdateBucket[SLOT_COUNT];

   public TimingWheel() {
      for (int i = 0; i < SLOT_COUNT; ++i) {
         this.buckets[i] = new UpdateBucket();
      }
   }

   public void schedule(ProjectileState state, int delay, int now) {
      // Delay is clamped to 1..20. At now 37, a delay of 5 lands in slot 2 and a delay of 0 in
      // slot 18; a delay of 20 or more lands in slot 17, one full turn.
      int slot = (now + Math.max(1, Math.min(delay, SLOT_COUNT))) % SLOT_COUNT;
      this.buckets[slot].add(state);
   }

   public UpdateBucket getBucket(int index) {
      return this.buckets[index % SLOT_COUNT];
   }

   public int countPending() {
      int total = 0;
      for (UpdateBucket bucket : this.buckets) {
         total += bucket.size();
      }
      return total;
   }

   public void clearAll() {
      for (UpdateBucket bucket : this.buckets) {
         bucket.clear();
      }
   }
}
