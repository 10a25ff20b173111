// Stand-in for Minecraft 1.20.1's net.minecraft.server.players.PlayerList (SRG names).
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private int simulationDistance = 10;

    /** getSimulationDistance */
    public int m_184213_() {
        return this.simulationDistance;
    }

    /** Stand-in only: as simulation-distance in server.properties. */
    public void setSimulationDistance(int distance) {
        this.simulationDistance = distance;
    }

    /** Stand-in only. */
    public List<ServerPlayer> getPlayers() {
        return this.players;
    }
}
