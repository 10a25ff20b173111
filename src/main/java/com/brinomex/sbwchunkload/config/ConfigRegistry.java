/*
 * Holds every user-adjustable mod setting as a ConfigSetting, each wrapping a Forge config holder
 * with its default, optional numeric bounds and descriptions in two languages. All entries are
 * built once, in the static block, when the class initializes. Callers look settings up by key
 * regardless of case or surrounding spaces, and require turns an unknown key into an exception
 * whose message points at the list command. Each mutating method changes values through
 * ConfigSetting first and only then calls ProjectileClassifier.clearCaches().
 */
package com.brinomex.sbwchunkload.config;

import com.brinomex.sbwchunkload.classifier.ProjectileClassifier;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Единый реестр настроек, которые можно менять и сбрасывать по ключу.
 * Порядок регистрации сохраняется (LinkedHashMap).
 */
public final class ConfigRegistry {
    /**
     * Filled only during class initialization and never shrunk; keys are lowercased ids, so two
     * ids differing only in case would share one slot, with the later entry replacing the earlier
     * one but keeping the earlier position in iteration order.
     */
    private static final Map<String, ConfigSetting> SETTINGS = new LinkedHashMap<>();

    static {
        // The ChunkLoadingConfig holder fields are read when this block runs, so each setting
        // captures the holder reference as it stands at that moment.
        addBoolean("enabled", ChunkLoadingConfig.ENABLED, true,
                "Главный выключатель. false полностью отключает мод и снимает все тикеты.",
                "Master switch. false disables the mod and releases all chunk tickets.");
        addBoolean("trackSbwProjectiles", ChunkLoadingConfig.TRACK_SBW_PROJECTILES, true,
                "Отслеживать снаряды Superb Warfare (обязательный мод).",
                "Track Superb Warfare projectiles (the required mod).");
        addBoolean("trackTaczProjectiles", ChunkLoadingConfig.TRACK_TACZ_PROJECTILES, true,
                "Отслеживать пули TaCZ (EntityKineticBullet) и аддонов на его основе.",
                "Track TaCZ bullets (EntityKineticBullet) and addons built on it.");
        addBoolean("trackPointblankProjectiles", ChunkLoadingConfig.TRACK_POINTBLANK_PROJECTILES, true,
                "Отслеживать снаряды Vic's Point Blank (ProjectileLike: ракеты, гранаты).",
                "Track Vic's Point Blank projectiles (ProjectileLike: rockets, grenades).");
        addBoolean("trackExtraProjectiles", ChunkLoadingConfig.TRACK_EXTRA_PROJECTILES, true,
                "Отслеживать снаряды аддонов из extraProjectileClasses/extraProjectilePackagePrefixes.",
                "Track addon projectiles listed in extraProjectileClasses/extraProjectilePackagePrefixes.");

        // The empty default passes through List.copyOf in addStringList, so every stored list
        // default is an unmodifiable copy.
        addStringList("extraProjectileClasses", ChunkLoadingConfig.EXTRA_PROJECTILE_CLASSES, List.of(),
                "Классы снарядов аддонов через запятую (полное имя, например com.example.MyBullet).",
                "Comma-separated addon projectile classes (fully qualified, e.g. com.example.MyBullet).");
        addStringList("extraProjectilePackagePrefixes", ChunkLoadingConfig.EXTRA_PROJECTILE_PACKAGE_PREFIXES,
                List.of("com.vicmatskiv.pointblank.", "com.tacz.guns.entity."),
                "Префиксы пакетов для распознавания снарядов аддонов через запятую.",
                "Comma-separated package prefixes used as a fallback for addon projectiles.");

        addBoolean("smartChunkLoading", ChunkLoadingConfig.SMART_CHUNK_LOADING, true,
                "Ставить тикет только если чанк ещё не тикает сущности (экономит тикеты).",
                "Only place a ticket when the chunk is not entity-ticking yet (saves tickets).");
        addBoolean("adaptiveLookahead", ChunkLoadingConfig.ADAPTIVE_LOOKAHEAD, true,
                "Упреждение растёт со скоростью снаряда (скорость × интервал × множитель).",
                "Lookahead grows with projectile speed (speed x interval x multiplier).");
        // Numeric settings take default, min and max in that order; here the default of 2 lies
        // inside the range 1..20, and the same pattern holds for every addInt and addDouble call
        // below.
        addInt("ticketIntervalTicks", ChunkLoadingConfig.TICKET_INTERVAL_TICKS, 2, 1, 20,
                "Не продлевать тикет одного чанка чаще, чем раз в N тиков.",
                "Do not refresh the same chunk ticket more often than once per N ticks.");
        addInt("lookaheadBlocks", ChunkLoadingConfig.LOOKAHEAD_BLOCKS, 16, 4, 128,
                "Базовое упреждение в блоках, если adaptiveLookahead выключен.",
                "Base lookahead in blocks when adaptiveLookahead is disabled.");
        addInt("ticketTTLTicks", ChunkLoadingConfig.TICKET_TTL_TICKS, 200, 40, 1200,
                "Сколько тиков держать в кэше неактивную запись тикета (TTL).",
                "How many ticks an inactive ticket cache entry is kept (TTL).");
        // The double bounds are boxed when handed to ConfigSetting, the same way the int bounds
        // are in addInt.
        addDouble("predictionMultiplier", ChunkLoadingConfig.PREDICTION_MULTIPLIER, 1.5D, 1.0D, 4.0D,
                "Множитель упреждения: скорость × интервал × множитель.",
                "Prediction multiplier: speed x interval x multiplier.");
        addInt("corridorWidth", ChunkLoadingConfig.CORRIDOR_WIDTH, 1, 1, 3,
                "Ширина коридора в чанках: 1 = линия, 2 = линия + слой соседей.",
                "Corridor width in chunks: 1 = line, 2 = line plus one neighbour layer.");

        addBoolean("debug", ChunkLoadingConfig.DEBUG, false,
                "Периодически писать статистику трекинга в лог сервера.",
                "Periodically write tracking statistics to the server log.");
        addInt("maxTrackDistanceBlocks", ChunkLoadingConfig.MAX_TRACK_DISTANCE_BLOCKS, 2000, 256, 8192,
                "Максимальная дальность трека от точки спавна (блоки, по XZ).",
                "Maximum tracking distance from the spawn point (blocks, XZ).");
        addInt("maxTrackAgeTicks", ChunkLoadingConfig.MAX_TRACK_AGE_TICKS, 1200, 100, 72000,
                "Максимальное время трека одного снаряда в тиках.",
                "Maximum lifetime of one tracked projectile in ticks.");
        addInt("maxTrackedProjectiles", ChunkLoadingConfig.MAX_TRACKED_PROJECTILES, 300, 1, 1000,
                "Максимум одновременно отслеживаемых снарядов.",
                "Maximum number of concurrently tracked projectiles.");
        addInt("maxActiveTickets", ChunkLoadingConfig.MAX_ACTIVE_TICKETS, 512, 1, 4096,
                "Максимум чанков, удерживаемых тикетами одновременно.",
                "Maximum number of chunks held by tickets at once.");
        addInt("stationaryThresholdUpdates", ChunkLoadingConfig.STATIONARY_THRESHOLD_UPDATES, 10, 2, 100,
                "Снять снаряд после N обновлений подряд с почти нулевой скоростью.",
                "Drop a projectile after N consecutive updates with near-zero speed.");
    }

    /**
     * No instances; the class is used only through its static methods.
     */
    private ConfigRegistry() {
    }

    /**
     * Returns the map's live values view rather than a copy, iterating in registration order.
     */
    public static Collection<ConfigSetting> getAll() {
        return SETTINGS.values();
    }

    /**
     * A null id yields null instead of throwing. Otherwise the id is trimmed and lowercased with
     * Locale.ROOT, so " TicketIntervalTicks " becomes "ticketintervalticks" and matches the stored
     * key whatever the default locale's case rules are.
     */
    public static ConfigSetting find(final String id) {
        if (id == null) {
            return null;
        }
        return SETTINGS.get(id.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * A null id also fails here, since find returns null for it, and the message then shows "null"
     * as the key.
     */
    public static ConfigSetting require(final String id) {
        final ConfigSetting setting = find(id);
        if (setting == null) {
            throw new IllegalArgumentException("§cнеизвестный ключ/unknown key: §f" + id
                    + "§7. Список: §f/sbwchunkload list");
        }
        return setting;
    }

    /**
     * If setValueFromText throws on unparsable text, the exception propagates and the cache clear
     * below is skipped.
     */
    public static ConfigSetting setValue(final String id, final String raw) {
        final ConfigSetting setting = require(id);
        setting.setValueFromText(raw);
        // Runs only after the new value is in place, so anything rebuilt afterwards reads the
        // updated setting.
        ProjectileClassifier.clearCaches();
        return setting;
    }

    /**
     * Uses the same lookup and error path as setValue, so an unknown key throws before anything is
     * reset.
     */
    public static ConfigSetting reset(final String id) {
        final ConfigSetting setting = require(id);
        setting.resetToDefault();
        ProjectileClassifier.clearCaches();
        return setting;
    }

    /**
     * Resets entries in registration order and clears the classifier caches once at the end rather
     * than after each setting.
     */
    public static void resetAll() {
        for (final ConfigSetting setting : SETTINGS.values()) {
            setting.resetToDefault();
        }
        ProjectileClassifier.clearCaches();
    }

    /**
     * Boolean settings have no range, so both bounds are passed as null.
     */
    private static void addBoolean(final String id, final ForgeConfigSpec.BooleanValue holder,
                                   final boolean defaultValue, final String ru, final String en) {
        register(new ConfigSetting(id, ConfigSetting.Type.BOOLEAN, holder, defaultValue, null, null, ru, en));
    }

    /**
     * The int bounds are autoboxed to Integer for the shared ConfigSetting constructor.
     */
    private static void addInt(final String id, final ForgeConfigSpec.IntValue holder, final int defaultValue,
                               final int min, final int max, final String ru, final String en) {
        register(new ConfigSetting(id, ConfigSetting.Type.INTEGER, holder, defaultValue, min, max, ru, en));
    }

    private static void addDouble(final String id, final ForgeConfigSpec.DoubleValue holder,
                                  final double defaultValue, final double min, final double max,
                                  final String ru, final String en) {
        register(new ConfigSetting(id, ConfigSetting.Type.DOUBLE, holder, defaultValue, min, max, ru, en));
    }

    private static void addStringList(final String id,
                                      final ForgeConfigSpec.ConfigValue<List<? extends String>> holder,
                                      final List<String> defaultValue, final String ru, final String en) {
        // List.copyOf throws NullPointerException if the default list contains a null element,
        // which would fail class initialization.
        register(new ConfigSetting(id, ConfigSetting.Type.STRING_LIST, holder,
                List.copyOf(defaultValue), null, null, ru, en));
    }

    /**
     * The ConfigSetting keeps its id in the original case; only the map key is lowercased, so
     * getId() may differ in case from the key find() matches.
     */
    private static void register(final ConfigSetting setting) {
        // Ключи хранятся в нижнем регистре, так как find() ищет без учёта регистра
        SETTINGS.put(setting.getId().toLowerCase(Locale.ROOT), setting);
    }
}
