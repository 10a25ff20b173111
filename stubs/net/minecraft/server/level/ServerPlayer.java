// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerPlayer, with Forge's getLanguage.
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;

public class ServerPlayer extends Entity {
    private String language = "en_us";

    /** The client's language, e.g. ru_ru. */
    public String getLanguage() {
        return this.language;
    }

    /** Stand-in only: the language the client reports. */
    public void setLanguage(String language) {
        this.language = language;
    }
}
