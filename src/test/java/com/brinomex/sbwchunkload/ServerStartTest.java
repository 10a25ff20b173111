/*
 * Checks what a fresh Session's server logs at startup and on later ticks: config registration and
 * integration diagnostics, the ticket level derived from the simulation distance, and the periodic
 * debug statistics.
 */
package com.brinomex.sbwchunkload;

import static com.brinomex.sbwchunkload.Session.assertHas;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** Jobs 1, 2, 5 and 6: loading, startup diagnostics, the ticket level and the debug log. */
class ServerStartTest {

    @Test
    void loadRegistersTheServerConfigAndLogsDiagnostics() throws Exception {
        String log = new Session().startup;
        // 20 is the number of values ChunkLoadingConfig defines.
        assertHas(log, "Registered SERVER config sbwchunkload-server.toml with 20 settings");
        assertHas(log, "[sbwchunkload] 2.4.0 loaded (server-side; TaCZ/PointBlank optional).");
        assertHas(log, "[sbwchunkload] Superb Warfare: mod=true, ProjectileEntity=true");
        assertHas(log, "[sbwchunkload] PointBlank: mod=false, ProjectileLike=true");
        assertHas(log, "[sbwchunkload] toggles: SBW=true TaCZ=true PointBlank=true addons=true");
        assertFalse(log.contains("[WARN]"), log);
    }

    @Test
    void ticketLevelFollowsTheSimulationDistanceEveryHundredTicks() throws Exception {
        Session session = new Session();
        assertHas(session.run("tick 1"), "ticketLevel=3 (simulationDistance=10)");
        // After the change no new ticket level is logged until tick 100.
        assertFalse(session.run("simulation 0", "tick 99").contains("ticketLevel"));
        assertHas(session.run("tick 1"), "ticketLevel=1 (simulationDistance=0)");
    }

    @Test
    void debugWritesStatisticsPeriodically() throws Exception {
        Session session = new Session();
        session.run("summon " + Session.SBW + " 170 64 0 4 0 0");
        assertFalse(session.run("tick 199").contains("stats:"));
        String log = session.run("/sbwcl set debug true", "tick 1");
        // The line comes from the server tick at tick 200, the first multiple of 200 with debug
        // on.
        assertHas(log, "[sbwchunkload] stats: tracked=1 pending=1 tickets=1 issued=101 skipped config=150 "
                + "cooldown=99 unloaded=0 capacity=0");
        // With a refresh every tick allowed, no renewal waits for the cooldown any more.
        log = session.run("/sbwcl set ticketIntervalTicks 1", "tick 200");
        assertHas(log, "issued=301 skipped config=250 cooldown=99 ");
    }
}
