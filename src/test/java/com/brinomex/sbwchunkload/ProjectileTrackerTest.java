/*
 * Fires projectiles through a Session and checks, through the /sbwcl status and entities output,
 * when tracking starts, holds chunks and ends. Each test uses its own Session so settings and
 * counters start fresh. Summon lines give a class name, a position and a per-tick velocity, and in
 * this server a projectile moves by exactly that velocity each tick.
 */
package com.brinomex.sbwchunkload;

import static com.brinomex.sbwchunkload.Session.assertHas;

import org.junit.jupiter.api.Test;

/** Jobs 3 and 4: chunks held ahead of flying projectiles, and the rules that start and end tracking. */
class ProjectileTrackerTest {

    @Test
    void projectileKeepsFlyingPastTheSimulationDistanceOnlyWhileOn() throws Exception {
        Session on = new Session();
        on.run("summon " + Session.SBW + " 150 64 0 4 0 0", "tick 100");
        // 150 + 4 × 100 = 550: the projectile moved on every tick because its chunks kept ticking.
        assertHas(on.run("entities"), "ProjectileEntity 550.0 64.0 0.0 loaded=true ticking=true");
        String status = on.run("/sbwcl status");
        assertHas(status, "Projectiles now: 1");
        assertHas(status, "Chunks held: 1 · ticking: 1/1");
        // 5.0 s is the 100 ticks since the summon at 20 ticks per second.
        assertHas(status, "Last projectile: ProjectileEntity · 5.0s ago");
        // A priority-1 profile updates every tick, and all 100 updates succeeded.
        assertHas(status, "Track updates: 100 · removed: 0");

        Session off = new Session();
        off.run("/sbwcl off", "summon " + Session.SBW + " 150 64 0 4 0 0", "tick 100");
        // With the mod off it stops at 178, after 28 blocks or 7 ticks of movement.
        assertHas(off.run("entities"), "ProjectileEntity 178.0 64.0 0.0 loaded=false ticking=false");
    }

    @Test
    void goneProjectileReleasesItsChunks() throws Exception {
        Session session = new Session();
        session.run("summon " + Session.SBW + " 170 64 0 4 0 0", "tick 1");
        assertHas(session.run("/sbwcl status"), "Chunks held: 1");
        // After the kill, the next update finds the entity gone, drops the state and releases its
        // chunk.
        String status = session.run("kill", "tick 1", "/sbwcl status");
        assertHas(status, "Projectiles now: 0");
        assertHas(status, "Chunks held: 0");
        assertHas(status, "removed: 1");
    }

    @Test
    void dropRulesEndTrackingAtTheirLimit() throws Exception {
        Session age = new Session();
        age.run("/sbwcl set maxTrackAgeTicks 100", "summon " + Session.SBW + " 150 64 0 1 0 0");
        // With the limit at 100 the 100th update gives age 100, which is not over the limit; the
        // 101st gives 101 and drops the state.
        assertHas(age.run("tick 100", "/sbwcl status"), "removed: 0");
        assertHas(age.run("tick 1", "/sbwcl status"), "removed: 1");

        Session distance = new Session();
        distance.run("/sbwcl set maxTrackDistanceBlocks 256", "summon " + Session.SBW + " 0 64 0 0 0 4");
        // At 4 blocks a tick, tick 64 puts it exactly at 256 blocks, which is not past the limit.
        // Tick 65 puts it at 260, which is.
        assertHas(distance.run("tick 64", "/sbwcl status"), "removed: 0");
        assertHas(distance.run("tick 1", "/sbwcl status"), "removed: 1");

        Session stationary = new Session();
        stationary.run("summon " + Session.SBW + " 200 64 0 0 0 0");
        // Zero velocity makes every update slow, so the default threshold of 10 drops the state on
        // the tenth update.
        assertHas(stationary.run("tick 9", "/sbwcl status"), "removed: 0");
        assertHas(stationary.run("tick 1", "/sbwcl status"), "removed: 1");
    }

    @Test
    void slowThrowableStopsAtItsProfileTrackDistance() throws Exception {
        // A slow throwable is BALLISTIC: 64 chunks (1024 blocks), below maxTrackDistanceBlocks.
        Session session = new Session();
        session.run("summon " + Session.SBW_THROWABLE + " 0 64 0 1.5 0 0");
        // At 1.5 blocks a tick it is at 1021.5 after 681 ticks and first exceeds 1024 at tick 683
        // (1024.5). The nine further ticks leave room for an update to fall on or after that tick.
        assertHas(session.run("tick 681", "/sbwcl status"), "removed: 0");
        assertHas(session.run("tick 9", "/sbwcl status"), "removed: 1");
    }

    @Test
    void kindSwitchesExtraClassesAndPrefixesDecideWhatIsTracked() throws Exception {
        Session session = new Session();
        assertHas(session.run("summon " + Session.POINTBLANK + " 0 64 0 1 0 0", "/sbwcl status"), "Projectiles now: 1");
        // With default settings the addon class matches no enabled list, so the count stays at 1.
        assertHas(session.run("summon " + Session.ADDON + " 0 64 0 1 0 0", "/sbwcl status"), "Projectiles now: 1");
        session.run("/sbwcl set trackTaczProjectiles false");
        // With the trackTaczProjectiles switch off its bullet is refused, even though the default
        // prefix list names its package.
        assertHas(session.run("summon " + Session.TACZ + " 0 64 0 1 0 0", "/sbwcl status"), "Projectiles now: 1");
        session.run("/sbwcl set extraProjectileClasses " + Session.ADDON);
        assertHas(session.run("summon " + Session.ADDON + " 0 64 0 1 0 0", "/sbwcl status"), "Projectiles now: 2");
        session.run("/sbwcl reset extraProjectileClasses", "/sbwcl set extraProjectilePackagePrefixes com.example.");
        assertHas(session.run("summon " + Session.ADDON + " 0 64 0 1 0 0", "/sbwcl status"), "Projectiles now: 3");
        session.run("/sbwcl set trackExtraProjectiles false");
        // Switching the extra projectiles off refuses further addon bullets but keeps the three
        // already tracked.
        assertHas(session.run("summon " + Session.ADDON + " 0 64 0 1 0 0", "/sbwcl status"), "Projectiles now: 3");
    }

    @Test
    void trackedAndTicketCapsHold() throws Exception {
        Session session = new Session();
        session.run("/sbwcl set maxTrackedProjectiles 1", "/sbwcl set maxActiveTickets 2",
                "/sbwcl set corridorWidth 3", "summon " + Session.SBW + " 170 64 0 4 0 0",
                "summon " + Session.SBW + " 170 64 16 4 0 0", "tick 1");
        String status = session.run("/sbwcl status");
        assertHas(status, "Projectiles now: 1");
        assertHas(status, "Chunks held: 2");
    }

    @Test
    void smartLoadingSkipsChunksThatAlreadyTick() throws Exception {
        Session smart = new Session();
        smart.run("summon " + Session.SBW + " 0 64 0 1 0 0", "tick 2");
        // Near the origin the corridor's chunk already ticks, so smart loading holds none; with
        // smart loading off the same chunk is held.
        assertHas(smart.run("/sbwcl status"), "Chunks held: 0");
        Session plain = new Session();
        plain.run("/sbwcl set smartChunkLoading false", "summon " + Session.SBW + " 0 64 0 1 0 0", "tick 2");
        assertHas(plain.run("/sbwcl status"), "Chunks held: 1");
    }
}
