/*
 * Drives the /sbwcl command through a Session and asserts on substrings of the text each step
 * prints. Script lines such as "as op en_us", "tick N", "suggest …", "simulation N", "worldborder
 * N" and "reopen" set the sender, advance time, ask for tab completion or change the world. Each
 * test starts its own Session, so no setting or tick count carries over between tests.
 */
package com.brinomex.sbwchunkload;

import static com.brinomex.sbwchunkload.Session.assertHas;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** Jobs 7 to 17: the /sbwcl commands as an operator types them. */
class ChunkLoadDebugTest {

    @Test
    void helpOffersTheOppositeSwitchUnderBothNames() throws Exception {
        Session session = new Session();
        String help = session.run("/sbwcl");
        assertHas(help, "SBW ChunkLoad · ON");
        assertHas(help, "/sbwcl off — turn off and release chunks");
        // The long command name prints exactly the same help as the short one.
        assertEquals(help, session.run("/sbwchunkload help"));
        // After disabling, the help offers the on switch in place of off.
        assertHas(session.run("/sbwcl disable", "/sbwcl help"), "/sbwcl on — turn on");
    }

    @Test
    void onlyOperatorsSeeTheCommand() throws Exception {
        Session session = new Session();
        // A plain player gets the generic unknown-command reply and no suggestions, so the command
        // is hidden from them rather than refused with a permission message.
        assertEquals("Unknown or incomplete command\n", session.run("as player en_us", "/sbwcl status"));
        assertEquals("Suggestions: \n", session.run("suggest /sbw"));
        assertHas(session.run("as op en_us", "/sbwcl status"), "Projectiles now: 0");
    }

    @Test
    void switchingOffReleasesChunksAndStopsTracking() throws Exception {
        Session session = new Session();
        // One tick after the summon a chunk is already held, so switching off has something to
        // release.
        session.run("summon " + Session.SBW + " 170 64 0 4 0 0", "tick 1");
        assertHas(session.run("/sbwcl toggle"), "OFF. Tracking stopped, all mod chunks released.");
        assertHas(session.run("/sbwcl status"), "The mod is idle. Chunks held: 0 (all released).");
        assertHas(session.run("/sbwcl enable"), "ON. Verify chunk loading: /sbwcl test");
        String status = session.run("/sbwcl status");
        // Re-enabling does not pick up the projectile that was already flying: tracking starts
        // only when an entity joins a level.
        assertHas(status, "Projectiles now: 0");
        assertHas(status, "Chunks held: 0");

        // Setting enabled to false through /sbwcl set releases chunks just as /sbwcl off does.
        session.run("summon " + Session.SBW + " 170 64 0 4 0 0", "tick 1", "/sbwcl set enabled false", "/sbwcl on");
        assertHas(session.run("/sbwcl status"), "Chunks held: 0");
    }

    @Test
    void testProvesThatAnUnloadedChunkLoadsAndTicks() throws Exception {
        Session session = new Session();
        assertHas(session.run("/sbwcl test"), "Chunk 13, 0 (13 chunks away), now not loaded.");
        assertFalse(session.run("tick 39").contains("WORKS"));
        // The result comes on the 40th tick after the test starts, not on the 39th.
        assertHas(session.run("tick 1"), "WORKS — proven.\nChunk 13, 0 was not loaded, now it is loaded and ticking.");
    }

    @Test
    void testReportsEachOtherOutcome() throws Exception {
        Session notTicking = new Session();
        notTicking.run("simulation 1", "tick 1", "/sbwcl test");
        // With simulation distance 1 the probed chunk loads but does not tick, and the message
        // names the current value.
        assertHas(notTicking.run("tick 40"), "The chunk loaded but is not ticking.\nCheck simulation-distance (currently 1).");

        Session ticking = new Session();
        // The check form also starts a probe; with simulation 32 it reports chunk 24, 0 and finds
        // that chunk already ticking.
        ticking.run("simulation 32", "/sbwcl check");
        assertHas(ticking.run("tick 40"), "Chunk 24, 0 was already ticking before the test.");
    }

    @Test
    void testIsRefusedWhenItCannotRun() throws Exception {
        Session session = new Session();
        assertHas(session.run("/sbwcl off", "/sbwcl test"), "The mod is off. Enable first: /sbwcl on");
        session.run("/sbwcl on", "/sbwcl test");
        assertHas(session.run("/sbwcl test"), "A test is already running, wait a few seconds.");
        // Forty ticks after the test started, 8.0 s (160 ticks) remain, so the cooldown is 200
        // ticks from the start. The following tick 160 clears it.
        assertHas(session.run("tick 40", "/sbwcl test"), "Too often: wait 8.0s.");
        // With the border set to 300 the probe is refused, not run.
        assertHas(session.run("tick 160", "worldborder 300", "/sbwcl test"), "The world border is near");

        // A world opened again in the same game counts its ticks from 0: the last world's test is no cooldown.
        Session reopened = new Session();
        reopened.run("tick 1000", "/sbwcl test", "tick 40", "reopen");
        assertHas(reopened.run("/sbwcl test"), "Chunk 13, 0 (13 chunks away), now not loaded.");
    }

    @Test
    void modesArePresetAndRecognised() throws Exception {
        Session session = new Session();
        assertHas(session.run("/sbwcl mode"), "Load modes · current: normal (balanced, recommended)");
        assertHas(session.run("/sbwcl preset max"), "Mode: max (max reliability). Applied immediately.");
        String settings = session.run("/sbwcl settings");
        assertHas(settings, "Mode: max (max reliability)");
        // Selecting a preset changes the listed values at once.
        assertHas(settings, "Max chunks at once: 2048");
        assertHas(settings, "Lookahead: ×2.5");
        assertHas(session.run("/sbwcl mode light", "/sbwcl config"), "Mode: light (low load)");
        // Changing any single key by hand turns the mode into custom.
        assertHas(session.run("/sbwcl set corridorWidth 3", "/sbwcl settings"), "Mode: custom");
    }

    @Test
    void settingsListAndInfoShowTheRegisteredKeys() throws Exception {
        Session session = new Session();
        String settings = session.run("/sbwcl settings");
        assertHas(settings, "Enabled: yes");
        assertHas(settings, "Projectiles: SBW on · TaCZ on · PointBlank on · addons on");
        assertHas(settings, "Corridor width: 1");
        assertHas(settings, "Debug log: off");
        String list = session.run("/sbwcl list");
        // One indented line per setting: 20, as many as ChunkLoadingConfig defines. The advanced
        // form prints the same list.
        assertEquals(20, list.lines().filter(line -> line.startsWith("  ")).count(), list);
        assertEquals(list, session.run("/sbwcl advanced"));
        assertHas(session.run("/sbwcl info corridorWidth"),
                "EN: Corridor width in chunks: 1 = line, 2 = line plus one neighbour layer.\n"
                        + "  type/тип: integer | default: 1 | range/диапазон: 1–3");
        assertHas(session.run("/sbwcl info nope"), "unknown key: nope");
    }

    @Test
    void setParsesChecksAndAppliesAtOnce() throws Exception {
        Session session = new Session();
        assertHas(session.run("/sbwcl set nope 1"), "unknown key: nope");
        // A boolean accepts only true or false.
        assertHas(session.run("/sbwcl set debug maybe"), "debug: ожидается true или false (expected true/false)");
        assertHas(session.run("/sbwcl set corridorWidth 9"), "(maximum 3)");
        assertHas(session.run("/sbwcl set maxTrackedProjectiles 0"), "(minimum 1)");
        assertHas(session.run("/sbwcl set corridorWidth two"), "(expected an integer)");
        // NaN is rejected for a double even though it parses as a number.
        assertHas(session.run("/sbwcl set predictionMultiplier NaN"), "(must be finite)");
        assertHas(session.run("/sbwcl set predictionMultiplier x"), "(expected a number)");
        // Brackets are stripped and the empty entry is dropped, leaving two classes, which
        // integrations then counts.
        assertHas(session.run("/sbwcl set extraProjectileClasses [a.B, , c.D]"), "extraProjectileClasses = a.B, c.D. Applied.");
        assertHas(session.run("/sbwcl integrations"), "Custom addon classes: 2");
        // Both the key and the value are matched without regard to case.
        assertHas(session.run("/sbwcl set DEBUG TRUE", "/sbwcl settings"), "Debug log: on");
    }

    @Test
    void resetRestoresOneKeyOrAll() throws Exception {
        Session session = new Session();
        session.run("/sbwcl set corridorWidth 2", "/sbwcl set debug true");
        assertHas(session.run("/sbwcl reset corridorWidth"), "corridorWidth reset to 1");
        // Resetting one key leaves the others as they were.
        assertHas(session.run("/sbwcl settings"), "Debug log: on");
        assertHas(session.run("/sbwcl reset all"), "All settings reset to defaults.");
        assertHas(session.run("/sbwcl settings"), "Debug log: off");
        assertHas(session.run("/sbwcl reset nope"), "unknown key: nope");
    }

    @Test
    void integrationsListTheMods() throws Exception {
        String integrations = new Session().run("/sbwcl integrations");
        assertHas(integrations, "Superb Warfare: ✔ found (required)");
        assertHas(integrations, "TaCZ: ✔ found (optional)");
        assertHas(integrations, "Custom addon classes: 0");
    }

    @Test
    void tabCompletionSuggestsKeysAndValues() throws Exception {
        Session session = new Session();
        // Key completion matches the typed prefix regardless of case.
        assertEquals("Suggestions: ticketIntervalTicks ticketTTLTicks\n", session.run("suggest /sbwcl set TICK"));
        // For an integer the suggestions are the range bounds.
        assertEquals("Suggestions: 1 3\n", session.run("suggest /sbwcl set corridorWidth "));
        assertEquals("Suggestions: true\n", session.run("suggest /sbwcl set debug t"));
        // all is offered ahead of the key names that match the prefix.
        assertEquals("Suggestions: all adaptiveLookahead\n", session.run("suggest /sbwchunkload reset a"));
        assertEquals("Suggestions: maxTrackedProjectiles\n", session.run("suggest /sbwcl info maxTrackedP"));
    }

    @Test
    void russianClientsGetRussianAndOthersEnglish() throws Exception {
        Session session = new Session();
        String russian = session.run("as op ru_RU", "/sbwcl status");
        // The escaped text is the expected status line for a Russian client; it must appear and
        // the English line must not.
        assertHas(russian, "\u0421\u043D\u0430\u0440\u044F\u0434\u043E\u0432 \u0441\u0435\u0439\u0447\u0430\u0441: 0");
        assertFalse(russian.contains("Projectiles now"));
        assertHas(session.run("as op en_us", "/sbwcl status"), "Projectiles now: 0");
        // The console, which has no client language, gets English.
        assertHas(session.run("as console", "/sbwcl status"), "Projectiles now: 0");
    }
}
