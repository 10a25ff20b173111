/*
 * One slot of the timing wheel: a first-in, first-out queue of projectile states that can be
 * filled and drained from different threads.
 */
package com.brinomex.sbwchunkload.scheduler;

import com.brinomex.sbwchunkload.state.ProjectileState;

import java.util.concurrent.ConcurrentLinkedDeque;

public final class UpdateBucket {
   private final ConcurrentLinkedDeque<ProjectileState> queue = new ConcurrentLinkedDeque<>();

   public void add(ProjectileState state) {
      this.queue.addLast(state);
   }

   public ProjectileState poll() {
      // Returns null once the queue is empty.
      return this.queue.pollFirst();
   }

   public int size() {
      return this.queue.size();
   }

   public void clear() {
      this.queue.clear();
   }
}
