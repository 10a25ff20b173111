/*
 * Sorts entities into projectile kinds and maps each kind to a ProjectileProfile. isProjectile and
 * classifyKind test an entity's class against the known Superb Warfare, TaCZ and PointBlank base
 * classes and the configured extra class names; for Projectile subclasses they also check package
 * prefixes. Both then cache the answer per class. isKindEnabled gates a kind on its config flag,
 * and profileFor picks a profile, some of them by current motion. Base classes are looked up by
 * name without initialization, so a missing mod only leaves those checks false, and the remaining
 * public methods report which mods and classes are present.
 */
package com.brinomex.sbwchunkload.classifier;

import com.atsuishio.superbwarfare.entity.projectile.FastThrowableProjectile;
import com.atsuishio.superbwarfare.entity.projectile.ProjectileEntity;
import com.atsuishio.superbwarfare.entity.projectile.TaserBulletEntity;
import com.brinomex.sbwchunkload.config.ChunkLoadingConfig;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModList;

public final class ProjectileClassifier {

    /**
     * UNSUPPORTED covers any entity that matches no rule, and also a null entity.
     */
    public enum Kind { SBW_BULLET, SBW_THROWABLE, TACZ_BULLET, POINTBLANK, OTHER, UNSUPPORTED }

    /**
     * Matched by isSubclassOfName against the entity's superclasses and interfaces, so subclasses
     * of this class count too.
     */
    private static final String TACZ_BULLET_CLASS = "com.tacz.guns.entity.EntityKineticBullet";
    /**
     * Used only as a fallback for Projectile subclasses and for configured extra classes; the
     * trailing dot stops a package that merely begins with the same letters from matching.
     */
    private static final String TACZ_PACKAGE_PREFIX = "com.tacz.guns.entity.";
    private static final String POINTBLANK_PROJECTILE_CLASS = "com.vicmatskiv.pointblank.entity.ProjectileLike";
    private static final String POINTBLANK_PACKAGE_PREFIX = "com.vicmatskiv.pointblank.";

    private static final String SBW_PROJECTILE_ENTITY_CLASS = "com.atsuishio.superbwarfare.entity.projectile.ProjectileEntity";
    private static final String SBW_FAST_THROWABLE_CLASS = "com.atsuishio.superbwarfare.entity.projectile.FastThrowableProjectile";
    private static final String SBW_TASER_BULLET_CLASS = "com.atsuishio.superbwarfare.entity.projectile.TaserBulletEntity";
    /**
     * Listed by name and resolved by lookup; a match makes an entity count as a projectile and
     * classify as SBW_THROWABLE.
     */
    private static final List<String> SBW_EXTRA_FLYING_CLASSES = List.of(
        "com.atsuishio.superbwarfare.entity.projectile.FlareDecoyEntity",
        "com.atsuishio.superbwarfare.entity.projectile.Blu43Entity"
    );

    /**
     * Results are cached per entity class, so later edits to extraProjectileClasses or
     * extraProjectilePackagePrefixes only take effect after clearCaches. The enable flags are read
     * fresh on every isKindEnabled call.
     */
    private static final ConcurrentMap<Class<?>, Kind> kindCache = new ConcurrentHashMap<>();
    /**
     * Cached isProjectile answer per runtime class; clearCaches empties it together with
     * kindCache.
     */
    private static final ConcurrentMap<Class<?>, Boolean> projectileCache = new ConcurrentHashMap<>();
    /**
     * Maps a class name to its loaded class, or to empty when loading failed; clearCaches does not
     * touch it, so each lookup result lasts for the life of the process.
     */
    private static final ConcurrentMap<String, Optional<Class<?>>> classLookupCache = new ConcurrentHashMap<>();

    private ProjectileClassifier() {
    }

    /**
     * Returns false for null; otherwise the first call for a class computes the answer, and later
     * calls for that class read it from projectileCache.
     */
    public static boolean isProjectile(Entity entity) {
        if (entity == null) return false;
        Class<?> clazz = entity.getClass();
        Boolean cached = projectileCache.get(clazz);
        if (cached != null) return cached;

        // Prefix-only matches from extraProjectilePackagePrefixes are not checked here. A
        // non-Projectile class counts only through PointBlank's base class, the SBW extra classes,
        // or extraProjectileClasses.
        boolean isProjectile = entity instanceof Projectile
            || isSubclassOfName(clazz, POINTBLANK_PROJECTILE_CLASS)
            || matchesSbwExtraClass(clazz)
            || matchesExtraClass(clazz);
        // If two threads race on a new class, putIfAbsent keeps the first stored value, so every
        // caller gets the same answer.
        Boolean previous = projectileCache.putIfAbsent(clazz, isProjectile);
        return previous != null ? previous : isProjectile;
    }

    public static Kind classifyKind(Entity entity) {
        if (entity == null) return Kind.UNSUPPORTED;
        Class<?> clazz = entity.getClass();
        Kind cached = kindCache.get(clazz);
        if (cached != null) return cached;

        // Computed once per class, so a decision based on config lists stays fixed until
        // clearCaches is called.
        Kind kind = classifyClass(entity, clazz);
        Kind previous = kindCache.putIfAbsent(clazz, kind);
        return previous != null ? previous : kind;
    }

    public static boolean isEnabledEntity(Entity entity) {
        return isKindEnabled(classifyKind(entity));
    }

    /**
     * Each call reads the current config flag, so toggling tracking needs no cache clear; for
     * example, a TaCZ bullet is enabled exactly when TRACK_TACZ_PROJECTILES is true.
     */
    public static boolean isKindEnabled(Kind kind) {
        return switch (kind) {
            case SBW_BULLET, SBW_THROWABLE -> ChunkLoadingConfig.TRACK_SBW_PROJECTILES.get();
            case TACZ_BULLET -> ChunkLoadingConfig.TRACK_TACZ_PROJECTILES.get();
            case POINTBLANK -> ChunkLoadingConfig.TRACK_POINTBLANK_PROJECTILES.get();
            case OTHER -> ChunkLoadingConfig.TRACK_EXTRA_PROJECTILES.get();
            // Unsupported entities are always reported as enabled, since no flag guards them.
            case UNSUPPORTED -> true;
        };
    }

    public static ProjectileProfile profileOf(Entity entity) {
        return profileFor(entity, classifyKind(entity));
    }

    /**
     * Taking the kind as a parameter lets a caller that has already classified an entity skip the
     * cache. Only the throwable, PointBlank and other kinds read the entity's current motion, so
     * their profile can differ between calls.
     */
    public static ProjectileProfile profileFor(Entity entity, Kind kind) {
        return switch (kind) {
            case SBW_BULLET, TACZ_BULLET -> ProjectileProfile.FAST_LINEAR;
            // With thresholds 1.5 and 4.0, a value of 1.0 gives BALLISTIC, 2.0 gives SLOW_LINEAR
            // and 4.0 or more gives HEAVY; PointBlank and other kinds get FAST_LINEAR instead of
            // HEAVY at the top.
            case SBW_THROWABLE -> profileBySpeed(entity, 1.5, 4.0,
                ProjectileProfile.BALLISTIC, ProjectileProfile.SLOW_LINEAR, ProjectileProfile.HEAVY);
            case POINTBLANK, OTHER -> profileBySpeed(entity, 1.5, 4.0,
                ProjectileProfile.BALLISTIC, ProjectileProfile.SLOW_LINEAR, ProjectileProfile.FAST_LINEAR);
            case UNSUPPORTED -> ProjectileProfile.STATIC;
        };
    }

    /**
     * Checks run in a fixed order and the first match wins: SBW types, configured extra classes,
     * the TaCZ base, the PointBlank base, then package prefixes for Projectile subclasses only.
     */
    private static Kind classifyClass(Entity entity, Class<?> clazz) {
        // These instanceof checks name SBW classes directly, unlike the by-name lookups below.
        if (entity instanceof ProjectileEntity || entity instanceof TaserBulletEntity) return Kind.SBW_BULLET;
        if (entity instanceof FastThrowableProjectile || matchesSbwExtraClass(clazz)) return Kind.SBW_THROWABLE;

        final String name = clazz.getName();
        // A configured extra class is checked before the TaCZ and PointBlank bases, so its kind
        // comes from its own name: one under com.tacz.guns.entity. gives TACZ_BULLET, while one
        // elsewhere gives OTHER even if it extends EntityKineticBullet.
        if (matchesExtraClass(clazz)) {
            return kindFromClassName(name);
        }

        if (isSubclassOfName(clazz, TACZ_BULLET_CLASS)) {
            return Kind.TACZ_BULLET;
        }

        if (isSubclassOfName(clazz, POINTBLANK_PROJECTILE_CLASS)) {
            return Kind.POINTBLANK;
        }

        // Prefix matches are ignored for entities that are not Projectile subclasses; those fall
        // through to UNSUPPORTED.
        if (Projectile.class.isAssignableFrom(clazz)) {
            if (hasPrefixInHierarchy(clazz, TACZ_PACKAGE_PREFIX)) return Kind.TACZ_BULLET;
            if (hasPrefixInHierarchy(clazz, POINTBLANK_PACKAGE_PREFIX)) return Kind.POINTBLANK;
            if (hasExtraPrefixInHierarchy(clazz)) return Kind.OTHER;
        }

        return Kind.UNSUPPORTED;
    }

    private static Kind kindFromClassName(String className) {
        // The name is lowercased before it is compared against prefixes that are already
        // lowercase.
        final String lower = className.toLowerCase(Locale.ROOT);
        if (lower.startsWith(TACZ_PACKAGE_PREFIX)) return Kind.TACZ_BULLET;
        if (lower.startsWith(POINTBLANK_PACKAGE_PREFIX)) return Kind.POINTBLANK;
        return Kind.OTHER;
    }

    private static boolean matchesExtraClass(Class<?> clazz) {
        // Null and blank entries are skipped. Each remaining entry is trimmed and resolved through
        // classLookupCache, so a name that cannot be loaded never matches.
        for (String configured : readConfigList(ChunkLoadingConfig.EXTRA_PROJECTILE_CLASSES)) {
            if (configured == null) continue;
            final String trimmed = configured.trim();
            if (!trimmed.isEmpty() && isSubclassOfName(clazz, trimmed)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesExtraPrefix(String className) {
        for (String configured : readConfigList(ChunkLoadingConfig.EXTRA_PROJECTILE_PACKAGE_PREFIXES)) {
            if (configured == null) continue;
            final String prefix = configured.trim();
            if (!prefix.isEmpty() && className.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the class and each superclass, testing each one's name and the interfaces it declares
     * directly; interfaces inherited only through other interfaces are not checked.
     */
    private static boolean hasExtraPrefixInHierarchy(Class<?> clazz) {
        for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
            if (matchesExtraPrefix(current.getName())) return true;
            for (Class<?> iface : current.getInterfaces()) {
                if (matchesExtraPrefix(iface.getName())) return true;
            }
        }
        return false;
    }

    private static boolean hasPrefixInHierarchy(Class<?> clazz, String prefix) {
        for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
            if (current.getName().startsWith(prefix)) return true;
            for (Class<?> iface : current.getInterfaces()) {
                if (iface.getName().startsWith(prefix)) return true;
            }
        }
        return false;
    }

    /**
     * The first call for a name loads that class through the loader of the class being tested,
     * without running static initializers. The result, found or not, is then reused for every
     * later class tested against that name.
     */
    private static boolean isSubclassOfName(Class<?> clazz, String className) {
        final Optional<Class<?>> base = classLookupCache.computeIfAbsent(className, name -> {
            try {
                return Optional.of(Class.forName(name, false, clazz.getClassLoader()));
            } catch (ClassNotFoundException | LinkageError ignored) {
                return Optional.empty();
            }
        });
        // isAssignableFrom is also true when the entity class is the named class itself.
        return base.map(b -> b.isAssignableFrom(clazz)).orElse(false);
    }

    private static boolean matchesSbwExtraClass(Class<?> clazz) {
        for (String className : SBW_EXTRA_FLYING_CLASSES) {
            if (isSubclassOfName(clazz, className)) {
                return true;
            }
        }
        return false;
    }

    // A config that cannot be read gives an empty list.
    private static List<? extends String> readConfigList(ForgeConfigSpec.ConfigValue<List<? extends String>> value) {
        try {
            return value.get();
        } catch (RuntimeException ignored) {
            return List.of();
        }
    }

    private static ProjectileProfile profileBySpeed(
        Entity entity,
        double slowThreshold,
        double fastThreshold,
        ProjectileProfile slow,
        ProjectileProfile medium,
        ProjectileProfile fast
    ) {
        final double speed = entity.m_20184_().m_82553_();
        // The lower bound is inclusive and the upper one exclusive, so a value of exactly 1.5
        // counts as slow and exactly 4.0 counts as fast.
        if (speed <= slowThreshold) return slow;
        if (speed < fastThreshold) return medium;
        return fast;
    }

    /**
     * Needed after the extra class or prefix lists change; classLookupCache is kept, so a class
     * name that failed to load earlier still fails.
     */
    public static void clearCaches() {
        kindCache.clear();
        projectileCache.clear();
    }

    /**
     * Counts only the classes that classifyKind has seen, not those in projectileCache.
     */
    public static int cacheSize() {
        return kindCache.size();
    }

    /**
     * Builds four newline-ended lines and a final line for the config lists, with no trailing
     * newline; an empty list shows as a dash.
     */
    public static String describeStatus() {
        StringBuilder status = new StringBuilder();
        status.append("Superb Warfare: mod=").append(isModLoaded("superbwarfare"))
            .append(", ProjectileEntity=").append(isClassPresent(SBW_PROJECTILE_ENTITY_CLASS))
            .append(", FastThrowableProjectile=").append(isClassPresent(SBW_FAST_THROWABLE_CLASS))
            .append(", TaserBulletEntity=").append(isClassPresent(SBW_TASER_BULLET_CLASS))
            .append('\n');

        StringBuilder sbwExtra = new StringBuilder();
        for (String className : SBW_EXTRA_FLYING_CLASSES) {
            if (!sbwExtra.isEmpty()) sbwExtra.append(", ");
            // Shows only the simple name after the last dot, for example Blu43Entity.
            sbwExtra.append(className.substring(className.lastIndexOf('.') + 1))
                .append('=').append(isClassPresent(className));
        }
        status.append("SBW extra flying: ").append(sbwExtra).append('\n');

        status.append("TaCZ: mod=").append(isModLoaded("tacz"))
            .append(", EntityKineticBullet=").append(isClassPresent(TACZ_BULLET_CLASS))
            .append(" (addons inherit from this class)")
            .append('\n');

        status.append("PointBlank: mod=").append(isModLoaded("pointblank"))
            .append(", ProjectileLike=").append(isClassPresent(POINTBLANK_PROJECTILE_CLASS))
            .append(", packageFallback=").append(POINTBLANK_PACKAGE_PREFIX)
            .append('\n');

        final List<? extends String> extraClasses = readConfigList(ChunkLoadingConfig.EXTRA_PROJECTILE_CLASSES);
        final List<? extends String> extraPrefixes = readConfigList(ChunkLoadingConfig.EXTRA_PROJECTILE_PACKAGE_PREFIXES);
        status.append("Extra classes: ").append(extraClasses.isEmpty() ? "-" : String.join(", ", extraClasses))
            .append(", extra prefixes: ").append(extraPrefixes.isEmpty() ? "-" : String.join(", ", extraPrefixes));

        return status.toString();
    }

    /**
     * Each presence check is true if the mod id is loaded or the class can be found by name, so a
     * class on the classpath counts even when the mod list has no entry.
     */
    public static boolean isSbwPresent() {
        return isModLoaded("superbwarfare")
            || isClassPresent(SBW_PROJECTILE_ENTITY_CLASS)
            || isClassPresent(SBW_FAST_THROWABLE_CLASS);
    }

    public static boolean isTaczPresent() {
        return isModLoaded("tacz") || isClassPresent(TACZ_BULLET_CLASS);
    }

    public static boolean isPointBlankPresent() {
        return isModLoaded("pointblank") || isClassPresent(POINTBLANK_PROJECTILE_CLASS);
    }

    public static int extraClassCount() {
        return readConfigList(ChunkLoadingConfig.EXTRA_PROJECTILE_CLASSES).size();
    }

    private static boolean isClassPresent(String className) {
        try {
            // Uses this class's own loader, which can differ from the entity's loader that
            // isSubclassOfName uses.
            Class.forName(className, false, ProjectileClassifier.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError ignored) {
            return false;
        }
    }

    private static boolean isModLoaded(String modId) {
        try {
            // Any Throwable from the mod list counts as not loaded.
            return ModList.get() != null && ModList.get().isLoaded(modId);
        } catch (Throwable ignored) {
            return false;
        }
    }

}
