// Stand-in for Minecraft 1.20.1's net.minecraft.server.MinecraftServer (SRG names): a dedicated server with one
// level. Events go to the bus the host hands in.
package net.minecraft.server;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.Event;

public class MinecraftServer {
    private final Consumer<Event> eventBus;
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld;
    private int tickCount;

    public MinecraftServer(Consumer<Event> eventBus) {
        this.eventBus = eventBus;
        this.overworld = new ServerLevel(this);
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return this.playerList;
    }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() {
        return List.of(this.overworld);
    }

    /** getTickCount */
    public int m_129921_() {
        return this.tickCount;
    }

    /** isSingleplayer: false, this is a dedicated server. */
    public boolean m_129792_() {
        return false;
    }

    /** Stand-in only. */
    public ServerLevel overworld() {
        return this.overworld;
    }

    /** Stand-in only: posts an event on the Forge bus. */
    public void post(Event event) {
        this.eventBus.accept(event);
    }

    /** Stand-in only: one server tick: START, the level moves its entities, END. */
    public void tickServer() {
        post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        ++this.tickCount;
        this.overworld.tick();
        post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }
}
