/*
 * Starts one server per Session with its output going into a byte buffer. run feeds each line to
 * the server, then returns only the text added since the previous call, tracked by a character
 * offset. The constructor's call with no lines captures what was printed during startup.
 */
package com.brinomex.sbwchunkload;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/** A started stand-in server with the mod loaded afresh; run() returns what the lines printed. */
final class Session {
    /**
     * Fully qualified class names that the summon command takes.
     */
    static final String SBW = "com.atsuishio.superbwarfare.entity.projectile.ProjectileEntity";
    static final String SBW_THROWABLE = "com.atsuishio.superbwarfare.entity.projectile.FastThrowableProjectile";
    static final String TACZ = "com.tacz.guns.entity.EntityKineticBullet";
    static final String POINTBLANK = "com.vicmatskiv.pointblank.entity.ProjectileLike";
    static final String ADDON = "com.example.addon.AddonBullet";

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final StandInServer server;
    /**
     * Character offset into the decoded buffer where the next run's output begins.
     */
    private int read;
    /** What the server printed while it started. */
    final String startup;

    Session() throws Exception {
        this.server = new StandInServer(new PrintStream(this.bytes, true, StandardCharsets.UTF_8));
        this.startup = run();
    }

    String run(String... lines) {
        for (String line : lines) {
            this.server.run(line);
        }
        // The whole buffer is decoded each time, so read counts characters of the same decoded
        // text.
        String all = this.bytes.toString(StandardCharsets.UTF_8);
        String printed = all.substring(this.read);
        this.read = all.length();
        return printed;
    }

    static void assertHas(String text, String expected) {
        assertTrue(text.contains(expected), () -> "expected '" + expected + "' in:\n" + text);
    }
}
