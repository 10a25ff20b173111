/*
 * Holds what is tracked for one projectile between updates. Some facts are fixed when tracking
 * starts, while velocity, chunk key, chunk keys and age are changed by later calls.
 */
package com.brinomex.sbwchunkload.state;

import com.brinomex.sbwchunkload.classifier.ProjectileProfile;

import java.lang.ref.WeakReference;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class ProjectileState {
   /**
    * A weak reference, so tracking never keeps a removed entity in memory; get() may return null
    * once it is collected.
    */
   private final WeakReference<Entity> entityRef;
   private final UUID uuid;
   private final ServerLevel level;
   private final ProjectileProfile profile;
   private Vec3 velocity;
   private long chunkKey;
   /**
    * Starts as an empty array rather than null; the setter stores the caller's array as given.
    */
   private long[] chunkKeys = new long[0];
   private final Vec3 startPosition;
   private final int maxTicks;
   /**
    * Starts at 0 and changes only through setAgeTicks; nothing in this class compares it with
    * maxTicks.
    */
   private int ageTicks;

   public ProjectileState(Entity entity, ServerLevel level, ProjectileProfile profile, int maxTicks) {
      this.entityRef = new WeakReference<>(entity);
      this.uuid = entity.m_20148_();
      this.level = level;
      this.profile = profile;
      // Velocity and chunk key are read here so they hold values before the first updateMotion
      // call.
      this.velocity = entity.m_20184_();
      this.chunkKey = entity.m_146902_().m_45588_();
      this.startPosition = entity.m_20182_();
      this.maxTicks = maxTicks;
   }

   public WeakReference<Entity> getEntityRef() {
      return this.entityRef;
   }

   public UUID getUuid() {
      return this.uuid;
   }

   public ServerLevel getLevel() {
      return this.level;
   }

   public ProjectileProfile getProfile() {
      return this.profile;
   }

   public Vec3 getVelocity() {
      return this.velocity;
   }

   public long getChunkKey() {
      return this.chunkKey;
   }

   public long[] getChunkKeys() {
      return this.chunkKeys;
   }

   public void setChunkKeys(long[] chunkKeys) {
      this.chunkKeys = chunkKeys;
   }

   public Vec3 getStartPosition() {
      return this.startPosition;
   }

   public int getMaxTicks() {
      return this.maxTicks;
   }

   public int getAgeTicks() {
      return this.ageTicks;
   }

   public void setAgeTicks(int ageTicks) {
      this.ageTicks = ageTicks;
   }

   /**
    * Refreshes only velocity and chunk key from the entity; start position, UUID, level and age
    * stay as they were.
    */
   public void updateMotion(Entity entity) {
      this.velocity = entity.m_20184_();
      this.chunkKey = entity.m_146902_().m_45588_();
   }
}
