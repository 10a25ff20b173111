/*
 * Logs a one-time integration report once the server has started. The report has a note that the
 * gun mods are optional, each line of the classifier's status text, a warning for each mod that is
 * loaded but lacks its expected entity class, and the four tracking toggles from the config. The
 * annotation registers the static handler on the Forge event bus, so no instance is made.
 */
package com.brinomex.sbwchunkload.debug;

import com.brinomex.sbwchunkload.classifier.ProjectileClassifier;
import com.brinomex.sbwchunkload.config.ChunkLoadingConfig;

import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod.EventBusSubscriber(modid = "sbwchunkload", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class IntegrationDiagnostics {
   private static final Logger LOGGER = LogManager.getLogger("sbwchunkload");

   private IntegrationDiagnostics() {
   }

   @SubscribeEvent
   public static void onServerStarted(ServerStartedEvent event) {
      LOGGER.info("[sbwchunkload] Optional integrations are NOT required dependencies (TaCZ and PointBlank may be absent).");
      // The status text is split on newlines so every line gets its own prefixed log entry.
      for (String line : ProjectileClassifier.describeStatus().split("\n")) {
         LOGGER.info("[sbwchunkload] {}", line);
      }

      // Warns only when the mod is present and its class is missing; with the mod absent nothing
      // is logged.
      if (isModLoaded("tacz") && !isClassPresent("com.tacz.guns.entity.EntityKineticBullet")) {
         LOGGER.warn("[sbwchunkload] TaCZ is installed, but EntityKineticBullet was not found. Check the TaCZ version; projectile tracking for TaCZ will stay inactive.");
      }

      if (isModLoaded("pointblank") && !isClassPresent("com.vicmatskiv.pointblank.entity.ProjectileLike")) {
         LOGGER.warn("[sbwchunkload] PointBlank is installed, but ProjectileLike was not found. Use extraProjectileClasses/extraProjectilePackagePrefixes for this version.");
      }

      LOGGER.info("[sbwchunkload] toggles: SBW={} TaCZ={} PointBlank={} addons={}", ChunkLoadingConfig.TRACK_SBW_PROJECTILES.get(), ChunkLoadingConfig.TRACK_TACZ_PROJECTILES.get(), ChunkLoadingConfig.TRACK_POINTBLANK_PROJECTILES.get(), ChunkLoadingConfig.TRACK_EXTRA_PROJECTILES.get());
   }

   private static boolean isModLoaded(String modId) {
      try {
         // A null mod list, or any thrown error, counts as not loaded instead of breaking startup.
         return ModList.get() != null && ModList.get().isLoaded(modId);
      } catch (Throwable e) {
         return false;
      }
   }

   private static boolean isClassPresent(String className) {
      try {
         // Passing false looks the class up without initializing it, so no static code of the
         // other mod runs here; LinkageError covers a class that is found but cannot link.
         Class.forName(className, false, IntegrationDiagnostics.class.getClassLoader());
         return true;
      } catch (ClassNotFoundException | LinkageError e) {
         return false;
      }
   }
}
