// Stand-in for Forge 47's net.minecraftforge.fml.ModList: the ids of the loaded mods, set by the host.
package net.minecraftforge.fml;

import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private Set<String> loaded = Set.of();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return this.loaded.contains(modId);
    }

    /** Stand-in only. */
    public void setLoaded(Set<String> modIds) {
        this.loaded = Set.copyOf(modIds);
    }
}
