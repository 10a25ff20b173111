/*
 * Declares the mod's SERVER settings as one ForgeConfigSpec, built in the static initializer. That
 * initializer defines all 20 values at top level, with no sections, and builds SPEC last. Each
 * public field is a handle whose get() the tracker calls at the moment it needs the setting, so a
 * changed value takes effect at its next read.
 */
package com.brinomex.sbwchunkload.config;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The SERVER config, sbwchunkload-server.toml. Keys, defaults and ranges match ConfigRegistry, which
 * describes each setting.
 */
public final class ChunkLoadingConfig {
    /**
     * Built after every define call below, so all 20 values belong to it.
     */
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue ENABLED;
    /**
     * Four kind switches; a projectile of a kind switched off is refused at join.
     */
    public static final ForgeConfigSpec.BooleanValue TRACK_SBW_PROJECTILES;
    public static final ForgeConfigSpec.BooleanValue TRACK_TACZ_PROJECTILES;
    public static final ForgeConfigSpec.BooleanValue TRACK_POINTBLANK_PROJECTILES;
    public static final ForgeConfigSpec.BooleanValue TRACK_EXTRA_PROJECTILES;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> EXTRA_PROJECTILE_CLASSES;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> EXTRA_PROJECTILE_PACKAGE_PREFIXES;
    public static final ForgeConfigSpec.BooleanValue SMART_CHUNK_LOADING;
    public static final ForgeConfigSpec.BooleanValue ADAPTIVE_LOOKAHEAD;
    public static final ForgeConfigSpec.IntValue TICKET_INTERVAL_TICKS;
    public static final ForgeConfigSpec.IntValue LOOKAHEAD_BLOCKS;
    public static final ForgeConfigSpec.IntValue TICKET_TTL_TICKS;
    public static final ForgeConfigSpec.DoubleValue PREDICTION_MULTIPLIER;
    public static final ForgeConfigSpec.IntValue CORRIDOR_WIDTH;
    public static final ForgeConfigSpec.BooleanValue DEBUG;
    public static final ForgeConfigSpec.IntValue MAX_TRACK_DISTANCE_BLOCKS;
    public static final ForgeConfigSpec.IntValue MAX_TRACK_AGE_TICKS;
    public static final ForgeConfigSpec.IntValue MAX_TRACKED_PROJECTILES;
    public static final ForgeConfigSpec.IntValue MAX_ACTIVE_TICKETS;
    public static final ForgeConfigSpec.IntValue STATIONARY_THRESHOLD_UPDATES;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        ENABLED = builder.define("enabled", true);
        TRACK_SBW_PROJECTILES = builder.define("trackSbwProjectiles", true);
        TRACK_TACZ_PROJECTILES = builder.define("trackTaczProjectiles", true);
        TRACK_POINTBLANK_PROJECTILES = builder.define("trackPointblankProjectiles", true);
        TRACK_EXTRA_PROJECTILES = builder.define("trackExtraProjectiles", true);
        // The validator accepts any String, including an empty one.
        EXTRA_PROJECTILE_CLASSES = builder.defineList("extraProjectileClasses", List.of(),
                value -> value instanceof String);
        // The trailing dots make each prefix match whole package names only.
        EXTRA_PROJECTILE_PACKAGE_PREFIXES = builder.defineList("extraProjectilePackagePrefixes",
                List.of("com.vicmatskiv.pointblank.", "com.tacz.guns.entity."), value -> value instanceof String);
        SMART_CHUNK_LOADING = builder.define("smartChunkLoading", true);
        ADAPTIVE_LOOKAHEAD = builder.define("adaptiveLookahead", true);
        // Also enters the adaptive lookahead as a factor: speed × ticketIntervalTicks ×
        // predictionMultiplier.
        TICKET_INTERVAL_TICKS = builder.defineInRange("ticketIntervalTicks", 2, 1, 20);
        // Used only when adaptiveLookahead is false.
        LOOKAHEAD_BLOCKS = builder.defineInRange("lookaheadBlocks", 16, 4, 128);
        TICKET_TTL_TICKS = builder.defineInRange("ticketTTLTicks", 200, 40, 1200);
        PREDICTION_MULTIPLIER = builder.defineInRange("predictionMultiplier", 1.5D, 1.0D, 4.0D);
        CORRIDOR_WIDTH = builder.defineInRange("corridorWidth", 1, 1, 3);
        DEBUG = builder.define("debug", false);
        // The tracker takes the smaller of this and the profile's track distance times 16.
        MAX_TRACK_DISTANCE_BLOCKS = builder.defineInRange("maxTrackDistanceBlocks", 2000, 256, 8192);
        // Read once, when a projectile joins.
        MAX_TRACK_AGE_TICKS = builder.defineInRange("maxTrackAgeTicks", 1200, 100, 72000);
        // Compared with the tracked count at join; extra projectiles are ignored.
        MAX_TRACKED_PROJECTILES = builder.defineInRange("maxTrackedProjectiles", 300, 1, 1000);
        MAX_ACTIVE_TICKETS = builder.defineInRange("maxActiveTickets", 512, 1, 4096);
        // Counts consecutive updates below 0.01 blocks a tick.
        STATIONARY_THRESHOLD_UPDATES = builder.defineInRange("stationaryThresholdUpdates", 10, 2, 100);
        SPEC = builder.build();
    }

    /**
     * No instances: only the static fields are used.
     */
    private ChunkLoadingConfig() {
    }
}
