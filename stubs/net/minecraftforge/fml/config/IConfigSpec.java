// Stand-in for Forge 47's net.minecraftforge.fml.config.IConfigSpec.
package net.minecraftforge.fml.config;

public interface IConfigSpec<T extends IConfigSpec<T>> {
}
