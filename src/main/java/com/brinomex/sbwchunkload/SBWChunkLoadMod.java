/*
 * Forge mod entry point whose constructor registers the chunk-loading server config and logs that
 * the mod has loaded.
 */
package com.brinomex.sbwchunkload;

import com.brinomex.sbwchunkload.config.ChunkLoadingConfig;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(SBWChunkLoadMod.MODID)
public class SBWChunkLoadMod {
    public static final String MODID = "sbwchunkload";
    private static final Logger LOGGER = LogManager.getLogger(MODID);

    public SBWChunkLoadMod() {
        // The SERVER type makes Forge load this file per world when a server starts, so the spec's
        // values can't be read yet during construction.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, ChunkLoadingConfig.SPEC, MODID + "-server.toml");
        LOGGER.info("[sbwchunkload] 2.4.0 loaded (server-side; TaCZ/PointBlank optional).");
    }
}
