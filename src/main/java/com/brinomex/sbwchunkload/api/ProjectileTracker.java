/*
 * Holds chunk tickets along a short corridor ahead of each tracked projectile, driven by two Forge
 * events. onEntityJoin passes a new entity through the enable switch, the classifier, the kind
 * switches and the tracked cap, then records a ProjectileState and schedules it in the timing
 * wheel. At the END phase of each server tick, onServerTick drains the wheel's bucket for the
 * current tick. For each state, update either moves the corridor and the state is rescheduled, or
 * reports false and drop releases the whole corridor. The maps, wheel and counters are static and
 * shared by both handlers and releaseAll.
 */
package com.brinomex.sbwchunkload.api;

import com.brinomex.sbwchunkload.classifier.ProjectileClassifier;
import com.brinomex.sbwchunkload.classifier.ProjectileProfile;
import com.brinomex.sbwchunkload.config.ChunkLoadingConfig;
import com.brinomex.sbwchunkload.corridor.ChunkCorridor;
import com.brinomex.sbwchunkload.corridor.ChunkCorridorDiff;
import com.brinomex.sbwchunkload.corridor.ChunkRasterizer;
import com.brinomex.sbwchunkload.scheduler.TimingWheel;
import com.brinomex.sbwchunkload.scheduler.UpdateBucket;
import com.brinomex.sbwchunkload.state.ProjectileState;
import com.brinomex.sbwchunkload.ticket.ChunkTicketManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Tracks each supported projectile from the moment it joins a server level and holds chunk tickets
 * along a corridor ahead of it, so it keeps flying where no player keeps chunks ticking.
 */
@Mod.EventBusSubscriber(modid = "sbwchunkload", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ProjectileTracker {
    private static final Logger LOGGER = LogManager.getLogger("sbwchunkload");
    /** Below this speed, in blocks per tick, an update counts as stationary. */
    private static final double STATIONARY_SPEED = 0.01D;
    /**
     * Pruning runs on every tick number divisible by this, once a second at the usual 20 ticks per
     * second.
     */
    private static final int PRUNE_INTERVAL_TICKS = 20;
    /**
     * Stats are logged only with debug on, on tick numbers divisible by 200.
     */
    private static final int DEBUG_INTERVAL_TICKS = 200;

    /**
     * Its size is what the join cap compares against maxTrackedProjectiles and what trackedCount
     * reports. Entries leave only through drop or releaseAll.
     */
    private static final Map<UUID, ProjectileState> TRACKED = new HashMap<>();
    /**
     * Counts consecutive updates below STATIONARY_SPEED per state. Any faster update, a drop or
     * releaseAll clears the entry.
     */
    private static final Map<UUID, Integer> STATIONARY_UPDATES = new HashMap<>();
    /**
     * States wait here until the tick of their next update. A state is scheduled at join and again
     * after each successful update; a dropped state is not put back.
     */
    private static final TimingWheel WHEEL = new TimingWheel();
    /**
     * Neither this nor lastProjectileTick is reset by releaseAll.
     */
    private static String lastProjectileName;
    private static int lastProjectileTick;
    /**
     * Counts successful updates only; a failing update counts as a removal instead.
     */
    private static long updatesProcessed;
    private static long removals;

    private ProjectileTracker() {
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // A level for which m_5776_() is true, or a disabled mod, stops here, before the cast to
        // ServerLevel below.
        if (event.getLevel().m_5776_() || !ChunkLoadingConfig.ENABLED.get()) return;
        Entity entity = event.getEntity();
        // An entity whose m_20148_() is already a key is not tracked a second time.
        if (!ProjectileClassifier.isProjectile(entity) || TRACKED.containsKey(entity.m_20148_())) return;
        ProjectileClassifier.Kind kind = ProjectileClassifier.classifyKind(entity);
        if (kind == ProjectileClassifier.Kind.UNSUPPORTED || !ProjectileClassifier.isKindEnabled(kind)) return;
        // A projectile refused by the cap is not queued: this handler is the only place a state is
        // added, so it is never tracked later.
        if (TRACKED.size() >= ChunkLoadingConfig.MAX_TRACKED_PROJECTILES.get()) return;

        ServerLevel level = (ServerLevel) event.getLevel();
        // The age limit is read from the config now and handed to the state, so update checks
        // against what the state holds.
        ProjectileState state = new ProjectileState(entity, level, ProjectileClassifier.profileFor(entity, kind),
                ChunkLoadingConfig.MAX_TRACK_AGE_TICKS.get());
        int now = level.m_7654_().m_129921_();
        TRACKED.put(state.getUuid(), state);
        // The first update comes updateDelay ticks after joining, so the next tick for a
        // priority-1 profile.
        WHEEL.schedule(state, updateDelay(state), now);
        // The simple class name is what /sbwcl status shows as the last projectile.
        lastProjectileName = entity.getClass().getSimpleName();
        lastProjectileTick = now;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !ChunkLoadingConfig.ENABLED.get()) return;
        MinecraftServer server = event.getServer();
        int now = server.m_129921_();

        // The bucket is drained first, so a state rescheduled into it waits for its next turn.
        UpdateBucket bucket = WHEEL.getBucket(now);
        List<ProjectileState> due = new ArrayList<>();
        // Polling until null empties the bucket before any state is updated.
        for (ProjectileState state = bucket.poll(); state != null; state = bucket.poll()) {
            due.add(state);
        }
        for (ProjectileState state : due) {
            if (update(state, now)) {
                WHEEL.schedule(state, updateDelay(state), now);
            } else {
                // Drop releases the whole stored corridor. The state was already polled out of the
                // wheel, so it leaves tracking entirely.
                drop(state, now);
            }
        }

        if (now % PRUNE_INTERVAL_TICKS == 0) {
            for (ServerLevel level : server.m_129785_()) {
                ChunkTicketManager.forLevel(level).pruneExpired(now);
            }
        }
        // tracked, pending and classifierCache are global, so with several levels the same values
        // repeat on each level's line.
        if (ChunkLoadingConfig.DEBUG.get() && now % DEBUG_INTERVAL_TICKS == 0) {
            for (ServerLevel level : server.m_129785_()) {
                ChunkTicketManager manager = ChunkTicketManager.forLevel(level);
                LOGGER.info("[sbwchunkload] stats: tracked={} pending={} tickets={} issued={} skipped config={} "
                                + "cooldown={} unloaded={} capacity={} classifierCache={}",
                        TRACKED.size(), WHEEL.countPending(), manager.activeTicketCount(),
                        manager.getTicketsIssued(), manager.getSkippedAlreadyTicking(), manager.getSkippedByCooldown(),
                        manager.getSkippedOutsideBorder(), manager.getSkippedCapacity(), ProjectileClassifier.cacheSize());
            }
        }
    }

    /**
     * Moves the corridor with the projectile. Returns false when the state is to be dropped: its entity
     * is gone, it is too old, too far from where tracking began, or has stood still too long.
     */
    private static boolean update(ProjectileState state, int now) {
        // A missing entity, or one for which m_213877_() is true or m_6084_() is false, ends
        // tracking.
        Entity entity = state.getEntityRef().get();
        if (entity == null || entity.m_213877_() || !entity.m_6084_()) return false;
        ProjectileProfile profile = state.getProfile();
        // Age grows by the update delay, not by one, because the state is visited only every
        // updateDelay ticks. With maxTrackAgeTicks 100 and delay 1, the 101st update gives 101 >
        // 100 and drops.
        state.setAgeTicks(state.getAgeTicks() + updateDelay(state));
        if (state.getAgeTicks() > state.getMaxTicks()) return false;

        Vec3 position = entity.m_20182_();
        double dx = position.f_82479_ - state.getStartPosition().f_82479_;
        double dz = position.f_82481_ - state.getStartPosition().f_82481_;
        // The profile's track distance is in chunks.
        double maxDistance = Math.min(ChunkLoadingConfig.MAX_TRACK_DISTANCE_BLOCKS.get(),
                profile.getTrackDistance() * 16.0D);
        // Only horizontal distance counts; height is ignored, and squares avoid a root. For
        // example, with maxTrackDistanceBlocks 256 and a 64-chunk profile, the limit is min(256,
        // 1024) = 256. At dz = 260, 67600 > 65536 and the state is dropped.
        if (dx * dx + dz * dz > maxDistance * maxDistance) return false;

        state.updateMotion(entity);
        double speed = state.getVelocity().m_82553_();
        if (speed < STATIONARY_SPEED) {
            // The count is of updates, not ticks. With the default threshold of 10, the tenth slow
            // update in a row drops the state, which takes 40 ticks at delay 4.
            if (STATIONARY_UPDATES.merge(state.getUuid(), 1, Integer::sum)
                    >= ChunkLoadingConfig.STATIONARY_THRESHOLD_UPDATES.get()) return false;
        } else {
            STATIONARY_UPDATES.remove(state.getUuid());
        }

        // In adaptive mode a projectile at 4 blocks a tick with interval 2 and multiplier 1.5
        // looks 4 × 2 × 1.5 = 12 blocks ahead. Otherwise the fixed lookaheadBlocks value is used.
        double lookahead = ChunkLoadingConfig.ADAPTIVE_LOOKAHEAD.get()
                ? speed * ChunkLoadingConfig.TICKET_INTERVAL_TICKS.get() * ChunkLoadingConfig.PREDICTION_MULTIPLIER.get()
                : ChunkLoadingConfig.LOOKAHEAD_BLOCKS.get();
        // The profile's chunk range caps the lookahead, in chunks.
        lookahead = Math.min(lookahead, profile.getChunkRange() * 16.0D);
        // ahead is derived from the velocity and the lookahead, and the corridor runs from the
        // current position to it.
        Vec3 ahead = position.m_82549_(state.getVelocity().m_82541_().m_82490_(lookahead));
        long[] corridor = ChunkRasterizer.rasterize(position, ahead, ChunkLoadingConfig.CORRIDOR_WIDTH.get());
        // The diff splits the keys into those leaving, entering and staying in the corridor.
        ChunkCorridorDiff diff = ChunkCorridor.diff(state.getChunkKeys(), corridor);

        ServerLevel level = state.getLevel();
        ChunkTicketManager manager = ChunkTicketManager.forLevel(level);
        // Releases come first, so a chunk that only ticked through a released neighbour's ticket gets
        // its own on this update.
        for (long chunkKey : diff.getRemoved()) {
            manager.releaseTicket(level, chunkKey, now);
        }
        for (long chunkKey : diff.getAdded()) {
            manager.requestTicket(level, chunkKey, now);
        }
        for (long chunkKey : diff.getRetained()) {
            // Chunks that stay in the corridor are renewed on every update, so tickets the manager
            // prunes on expiry keep being refreshed.
            manager.renewTicket(level, chunkKey, now);
        }
        // The whole corridor is stored whatever requestTicket did with each key, so the next diff
        // and drop both work from it.
        state.setChunkKeys(corridor);
        ++updatesProcessed;
        return true;
    }

    /**
     * Only the caller removes the state from the wheel, by having polled it. Counters other than
     * removals are left alone.
     */
    private static void drop(ProjectileState state, int now) {
        ChunkTicketManager manager = ChunkTicketManager.forLevel(state.getLevel());
        for (long chunkKey : state.getChunkKeys()) {
            manager.releaseTicket(state.getLevel(), chunkKey, now);
        }
        TRACKED.remove(state.getUuid());
        STATIONARY_UPDATES.remove(state.getUuid());
        ++removals;
    }

    /** Ticks between two updates: the profile's priority, so 1 (fast bullets) updates every tick. */
    private static int updateDelay(ProjectileState state) {
        // Clamps the priority to 1..SLOT_COUNT, so a zero or negative priority still updates every
        // tick.
        return Math.max(1, Math.min(state.getProfile().getPriority(), TimingWheel.SLOT_COUNT));
    }

    /** Drops every state and releases every ticket the mod holds in every level. */
    public static void releaseAll(MinecraftServer server) {
        // Unlike drop, this releases no ticket per state and counts no removals. The per-level
        // releaseAll frees the tickets instead.
        TRACKED.clear();
        STATIONARY_UPDATES.clear();
        WHEEL.clearAll();
        for (ServerLevel level : server.m_129785_()) {
            ChunkTicketManager.forLevel(level).releaseAll(level);
        }
    }

    public static int trackedCount() {
        return TRACKED.size();
    }

    /** Null until a projectile is tracked. */
    public static String lastProjectileName() {
        return lastProjectileName;
    }

    /** Server tick at which the last projectile was tracked. */
    public static int lastProjectileTick() {
        return lastProjectileTick;
    }

    public static long updatesProcessed() {
        return updatesProcessed;
    }

    public static long removals() {
        return removals;
    }
}
