/*
 * Keeps each server level's ChunkTicketManager ticket level matched to the value read through
 * m_6846_().m_184213_(), clamped to 1..3. At the end of a server tick it reads that value, logs
 * any change and pushes the level to the manager of every level from m_129785_(). The static
 * fields hold state across ticks.
 */
package com.brinomex.sbwchunkload.watcher;

import com.brinomex.sbwchunkload.ticket.ChunkTicketManager;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod.EventBusSubscriber(modid = "sbwchunkload",
        bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SimulationDistanceWatcher {
    private static final Logger LOGGER = LogManager.getLogger("sbwchunkload");

    private SimulationDistanceWatcher() {}

    /**
     * -1 means no value has been computed yet, so the next tick skips the 100-tick throttle.
     */
    private static int ticketLevel = -1;          // desired: 1/2/3
    private static int lastSimulationDistance = -1; // for logging only
    private static int tickCounter = 0;

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();

        // The first tick always computes ticketLevel; after that the
        // simulation distance is only checked every 100 ticks.
        if (ticketLevel >= 0) {
            // avoid doing the work every tick
            tickCounter++;
            // The counter only starts after the first computation, so later checks fall on every
            // 100th tick after it.
            if (tickCounter % 100 != 0) return;
        }

        int sim = server.m_6846_().m_184213_();
        // Clamps to 1..3, for example sim 0 gives 1, 2 gives 2 and 10 gives 3.
        int desired = Math.min(3, Math.max(1, sim));              // 1..3

        if (desired != ticketLevel || sim != lastSimulationDistance) {
            lastSimulationDistance = sim;
            ticketLevel = desired;
            LOGGER.info("[sbwchunkload] ticketLevel={} (simulationDistance={})", ticketLevel, sim);
        }

        // keep manager in sync
        for (ServerLevel level : server.m_129785_()) {
            // Runs on every check, even when nothing changed.
            ChunkTicketManager.forLevel(level).setTicketLevel(ticketLevel);
        }
    }
}
