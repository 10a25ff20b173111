// Stand-in for Forge 47's net.minecraftforge.fml.ModLoadingContext: logs each config that a mod registers.
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

import org.apache.logging.log4j.LogManager;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /**
     * Only logs; Forge binds the spec to the active mod, which loads its file.
     */
    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec, String fileName) {
        int settings = spec instanceof ForgeConfigSpec forgeSpec ? forgeSpec.getValues().size() : 0;
        LogManager.getLogger("forge").info("Registered {} config {} with {} settings", type, fileName, settings);
    }
}
