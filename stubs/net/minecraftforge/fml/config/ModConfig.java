// Stand-in for Forge 47's net.minecraftforge.fml.config.ModConfig: only its Type.
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }
}
