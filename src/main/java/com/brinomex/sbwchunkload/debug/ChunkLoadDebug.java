/*
 * Registers the /sbwcl and /sbwchunkload command trees, which let an operator switch chunk loading
 * on or off, read live status, apply one of three load presets, edit or reset single settings
 * through ConfigRegistry, and run a real test that forces a ticket on a chunk and watches it. The
 * test is split over time: startTest picks a chunk, forces a ticket and stores a PendingTest in a
 * static field, then onServerTick polls that chunk at the end of server ticks until it loads or
 * the attempts run out, and finishTest releases the ticket and reports. At most one test runs at
 * once, guarded by pendingTest and a cooldown measured from lastTestTick. Every command path here
 * that leaves the mod disabled first cancels the test ticket and then calls
 * ProjectileTracker.releaseAll. Each reply is assembled as one string and sent in Russian or
 * English, chosen per caller by isRussian.
 */
package com.brinomex.sbwchunkload.debug;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.brinomex.sbwchunkload.api.ProjectileTracker;
import com.brinomex.sbwchunkload.classifier.ProjectileClassifier;
import com.brinomex.sbwchunkload.config.ChunkLoadingConfig;
import com.brinomex.sbwchunkload.config.ConfigRegistry;
import com.brinomex.sbwchunkload.config.ConfigSetting;
import com.brinomex.sbwchunkload.ticket.ChunkTicketManager;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Player-facing {@code /sbwcl} commands, including the real chunk-loading test.
 * Messages are in Russian or English depending on the player's language.
 */
@Mod.EventBusSubscriber(modid = "sbwchunkload", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ChunkLoadDebug {

    /**
     * Records each probed chunk and each test outcome, so a test can be followed in the server log
     * as well as in chat.
     */
    private static final Logger logger = LogManager.getLogger("sbwchunkload");
    /**
     * Minecraft section-sign formatting codes; sendMessage and sendError put this before every
     * reply, so every message starts with the same tag.
     */
    private static final String prefix = "\u00A76[sbwcl] \u00A7r";

    // --- real chunk-loading self-test state ---

    /** Ticks (~2 seconds) before the first check of the test chunk. */
    private static final int testTimeoutTicks = 40;
    /**
     * Turns tick differences into seconds for display, and doubles as the retry gap in
     * onServerTick: each failed check pushes the next one 20 ticks later.
     */
    private static final int ticksPerSecond = 20;
    /** Give up after this many failed checks. */
    private static final int maxTestAttempts = 8;
    /** Minimum ticks between two tests. */
    private static final int testCooldownTicks = 200;

    /**
     * Built once when the class initializes, so key suggestions reflect the registry contents at
     * that moment. Later changes to ConfigRegistry do not reach this list, although set, info and
     * reset still look keys up live.
     */
    private static final List<String> settingKeys = ConfigRegistry.getAll().stream()
            .map(ConfigSetting::getKey)
            .toList();

    /**
     * The single running test, or null when idle. Only startTest sets it; finishTest,
     * releaseTestTicket and the server check in onServerTick clear it. Being static, it outlives
     * one server instance in the same game process, which is why onServerTick compares servers
     * before using it.
     */
    private static PendingTest pendingTest;
    /**
     * Starts far in the past so the first test is never on cooldown: with now 0, now >= -10000
     * holds and 0 - (-10000) = 10000 is not below 200, so the cooldown branch is skipped.
     */
    private static int lastTestTick = -10000;

    /**
     * Only static members are used; the class is never instantiated.
     */
    private ChunkLoadDebug() {
    }

    /**
     * Registers the same tree under a short and a long name. createRootCommand is called twice, so
     * each name gets its own builder and nodes, and the two behave the same.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(createRootCommand("sbwcl"));
        event.getDispatcher().register(createRootCommand("sbwchunkload"));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> createRootCommand(String name) {
        // The requires check gates the whole tree: a caller who fails both conditions cannot see
        // or run any subcommand. Several literals are synonyms bound to the same handler:
        // on/enable, off/disable, test/check, mode/preset, settings/config and advanced/list. The
        // set value is a greedy string, so everything after the key, spaces included, reaches
        // setSetting as one value. Under reset, the literal all sits next to the key argument;
        // Brigadier prefers a matching literal, so "reset all" always means resetAll and no
        // setting keyed all can be reset alone.
        return Commands.m_82127_(name)
                .requires(source -> source.m_6761_(2) || source.m_81377_().m_129792_())
                .executes(ChunkLoadDebug::showHelp)
                .then(Commands.m_82127_("help")
                        .executes(ChunkLoadDebug::showHelp))
                .then(Commands.m_82127_("on")
                        .executes(ctx -> setEnabled(ctx, true)))
                .then(Commands.m_82127_("enable")
                        .executes(ctx -> setEnabled(ctx, true)))
                .then(Commands.m_82127_("off")
                        .executes(ctx -> setEnabled(ctx, false)))
                .then(Commands.m_82127_("disable")
                        .executes(ctx -> setEnabled(ctx, false)))
                .then(Commands.m_82127_("toggle")
                        .executes(ChunkLoadDebug::toggle))
                .then(Commands.m_82127_("status")
                        .executes(ChunkLoadDebug::showStatus))
                .then(Commands.m_82127_("test")
                        .executes(ChunkLoadDebug::startTest))
                .then(Commands.m_82127_("check")
                        .executes(ChunkLoadDebug::startTest))
                .then(Commands.m_82127_("mode")
                        .executes(ChunkLoadDebug::showModes)
                        .then(Commands.m_82127_("light")
                                .executes(ctx -> applyPreset(ctx, "light")))
                        .then(Commands.m_82127_("normal")
                                .executes(ctx -> applyPreset(ctx, "normal")))
                        .then(Commands.m_82127_("max")
                                .executes(ctx -> applyPreset(ctx, "max"))))
                .then(Commands.m_82127_("preset")
                        .executes(ChunkLoadDebug::showModes)
                        .then(Commands.m_82127_("light")
                                .executes(ctx -> applyPreset(ctx, "light")))
                        .then(Commands.m_82127_("normal")
                                .executes(ctx -> applyPreset(ctx, "normal")))
                        .then(Commands.m_82127_("max")
                                .executes(ctx -> applyPreset(ctx, "max"))))
                .then(Commands.m_82127_("settings")
                        .executes(ChunkLoadDebug::showSettings))
                .then(Commands.m_82127_("config")
                        .executes(ChunkLoadDebug::showSettings))
                .then(Commands.m_82127_("advanced")
                        .executes(ChunkLoadDebug::showAdvanced))
                .then(Commands.m_82127_("list")
                        .executes(ChunkLoadDebug::showAdvanced))
                .then(Commands.m_82127_("integrations")
                        .executes(ChunkLoadDebug::showIntegrations))
                .then(Commands.m_82127_("info")
                        .then(Commands.m_82129_("key", StringArgumentType.word())
                                .suggests(ChunkLoadDebug::suggestKeys)
                                .executes(ChunkLoadDebug::showInfo)))
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("key", StringArgumentType.word())
                                .suggests(ChunkLoadDebug::suggestKeys)
                                .then(Commands.m_82129_("value", StringArgumentType.greedyString())
                                        .suggests(ChunkLoadDebug::suggestValues)
                                        .executes(ChunkLoadDebug::setSetting))))
                .then(Commands.m_82127_("reset")
                        .then(Commands.m_82127_("all")
                                .executes(ChunkLoadDebug::resetAll))
                        .then(Commands.m_82129_("key", StringArgumentType.word())
                                .suggests(ChunkLoadDebug::suggestKeys)
                                .executes(ChunkLoadDebug::resetSetting)));
    }

    /**
     * Help screen shown for the bare command and for help. Its header and one of its lines depend
     * on the current enabled flag, and the rest is fixed text.
     */
    private static int showHelp(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        // Read once so the header state and the suggested on/off command below always agree within
        // one reply.
        boolean enabled = ChunkLoadingConfig.ENABLED.get();
        boolean ru = isRussian(source);
        StringBuilder sb = new StringBuilder();

        sb.append("\u00A76SBW ChunkLoad \u00A77\u00B7 ")
                .append(enabled ? (ru ? "\u00A7a\u0412\u041A\u041B\u042E\u0427\u0401\u041D" : "\u00A7aON")
                        : (ru ? "\u00A7c\u0412\u042B\u041A\u041B\u042E\u0427\u0415\u041D" : "\u00A7cOFF"))
                .append('\n');
        sb.append(ru
                ? "\u00A77\u0413\u0440\u0443\u0437\u0438\u0442 \u0447\u0430\u043D\u043A\u0438 \u043F\u043E\u0434 \u0441\u043D\u0430\u0440\u044F\u0434\u0430\u043C\u0438 SBW/TaCZ, \u0447\u0442\u043E\u0431\u044B \u043E\u043D\u0438 \u043D\u0435 \u0437\u0430\u0441\u0442\u0440\u0435\u0432\u0430\u043B\u0438.\n"
                : "\u00A77Loads chunks under SBW/TaCZ projectiles so they don't freeze.\n");
        sb.append(ru
                ? "\u00A77\u041D\u0430\u0433\u0440\u0443\u0437\u043A\u0430: \u00A7alight\u00A77 = \u043C\u0438\u043D\u0438\u043C\u0443\u043C \u00B7 \u00A7anormal\u00A77 = \u0431\u0430\u043B\u0430\u043D\u0441 \u00B7 \u00A7amax\u00A77 = \u043C\u0430\u043A\u0441\u0438\u043C\u0443\u043C\n"
                : "\u00A77Load: \u00A7alight\u00A77 = low \u00B7 \u00A7anormal\u00A77 = balanced \u00B7 \u00A7amax\u00A77 = high\n");
        sb.append('\n');
        sb.append(ru
                ? "\u00A7e/sbwcl test \u00A7f\u2014 \u0440\u0435\u0430\u043B\u044C\u043D\u043E \u043B\u0438 \u0433\u0440\u0443\u0437\u044F\u0442\u0441\u044F \u0447\u0430\u043D\u043A\u0438\n"
                : "\u00A7e/sbwcl test \u00A7f\u2014 real proof that chunks load\n");
        sb.append(ru
                ? "\u00A7e/sbwcl status \u00A7f\u2014 \u0447\u0442\u043E \u043F\u0440\u043E\u0438\u0441\u0445\u043E\u0434\u0438\u0442 \u0441\u0435\u0439\u0447\u0430\u0441\n"
                : "\u00A7e/sbwcl status \u00A7f\u2014 what is happening now\n");
        // Offers the command that flips the current state: when enabled is true the line reads
        // "/sbwcl off" with the turn-off text, and when false it reads "/sbwcl on".
        sb.append("\u00A7e/sbwcl ").append(enabled ? "off" : "on").append(" \u00A7f\u2014 ")
                .append(ru
                        ? (enabled
                        ? "\u0432\u044B\u043A\u043B\u044E\u0447\u0438\u0442\u044C \u0438 \u043E\u0442\u043F\u0443\u0441\u0442\u0438\u0442\u044C \u0447\u0430\u043D\u043A\u0438"
                        : "\u0432\u043A\u043B\u044E\u0447\u0438\u0442\u044C")
                        : (enabled ? "turn off and release chunks" : "turn on"))
                .append('\n');
        sb.append(ru
                ? "\u00A7e/sbwcl mode \u00A7f\u2014 \u043E\u043F\u0438\u0441\u0430\u043D\u0438\u0435 \u0440\u0435\u0436\u0438\u043C\u043E\u0432 \u0438 \u0441\u043C\u0435\u043D\u0430 \u043D\u0430\u0433\u0440\u0443\u0437\u043A\u0438\n"
                : "\u00A7e/sbwcl mode \u00A7f\u2014 explain modes and change load\n");
        sb.append(ru
                ? "\u00A7e/sbwcl settings \u00A7f\u2014 \u043F\u043E\u043D\u044F\u0442\u043D\u044B\u0435 \u043D\u0430\u0441\u0442\u0440\u043E\u0439\u043A\u0438\n"
                : "\u00A7e/sbwcl settings \u00A7f\u2014 readable settings\n");
        sb.append(ru
                ? "\u00A77\u0414\u043B\u044F \u043F\u0440\u043E\u0434\u0432\u0438\u043D\u0443\u0442\u044B\u0445: \u00A7f/sbwcl advanced"
                : "\u00A77Advanced: \u00A7f/sbwcl advanced");

        sendBuilder(source, sb);
        return 1;
    }

    /**
     * Negates the flag as it stands now and goes through setEnabled, so toggling off gets the same
     * chunk release as an explicit off.
     */
    private static int toggle(CommandContext<CommandSourceStack> context) {
        return setEnabled(context, !ChunkLoadingConfig.ENABLED.get());
    }

    /**
     * Turning the mod off releases the test ticket and every chunk the mod holds immediately.
     */
    private static int setEnabled(CommandContext<CommandSourceStack> context, boolean enabled) {
        // On success the reply comes after the side effects, so by the time the caller reads "OFF"
        // the test ticket and the tracker's chunks have already been released.
        CommandSourceStack source = context.getSource();
        boolean ru = isRussian(source);
        // The write goes through the registry under the key enabled, the same path set uses. If it
        // throws, the message is shown, 0 is returned, and nothing is released.
        try {
            ConfigRegistry.setValue("enabled", Boolean.toString(enabled));
        } catch (IllegalArgumentException | IllegalStateException exception) {
            sendError(source, exception.getMessage());
            return 0;
        }

        // Runs whenever off was requested, even if the mod was already off, so repeating off
        // releases again. The test ticket is released first, using the current server tick, and
        // then every chunk the tracker holds.
        if (!enabled) {
            releaseTestTicket(source.m_81377_().m_129921_());
            ProjectileTracker.releaseAll(source.m_81377_());
            sendMessage(source, ru
                    ? "\u00A7c\u2718 \u0412\u042B\u041A\u041B\u042E\u0427\u0415\u041D\u041E.\u00A77 \u0422\u0440\u0435\u043A\u0438\u043D\u0433 \u043E\u0441\u0442\u0430\u043D\u043E\u0432\u043B\u0435\u043D, \u0432\u0441\u0435 \u0447\u0430\u043D\u043A\u0438 \u043C\u043E\u0434\u0430 \u043E\u0442\u043F\u0443\u0449\u0435\u043D\u044B.\n"
                    + "\u00A77\u041F\u0440\u043E\u0432\u0435\u0440\u0438\u0442\u044C: \u00A7f/sbwcl status"
                    : "\u00A7c\u2718 OFF.\u00A77 Tracking stopped, all mod chunks released.\n"
                    + "\u00A77Verify: \u00A7f/sbwcl status");
        } else {
            sendMessage(source, ru
                    ? "\u00A7a\u2714 \u0412\u041A\u041B\u042E\u0427\u0415\u041D\u041E.\u00A77 \u041F\u0440\u043E\u0432\u0435\u0440\u0438\u0442\u044C \u0437\u0430\u0433\u0440\u0443\u0437\u043A\u0443: \u00A7f/sbwcl test"
                    : "\u00A7a\u2714 ON.\u00A77 Verify chunk loading: \u00A7f/sbwcl test");
        }
        return 1;
    }

    /**
     * Reports state for the caller's own level: the ticket manager is fetched for that level, so
     * numbers from other dimensions are not shown here.
     */
    private static int showStatus(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        boolean ru = isRussian(source);
        MinecraftServer server = source.m_81377_();
        ServerLevel level = source.m_81372_();
        boolean enabled = ChunkLoadingConfig.ENABLED.get();
        ChunkTicketManager manager = ChunkTicketManager.forLevel(level);
        int tracked = ProjectileTracker.trackedCount();
        // forced comes from the manager's active ticket count and ticking from its count for this
        // level; status marks the pair green with a check mark only when the two are equal,
        // otherwise the ticking number is shown in yellow.
        int forced = manager.activeTicketCount();
        int ticking = manager.countTicketsInLevel(level);
        int now = server.m_129921_();

        StringBuilder sb = new StringBuilder();
        sb.append("\u00A76SBW ChunkLoad \u00A77\u00B7 ")
                .append(enabled ? (ru ? "\u00A7a\u0412\u041A\u041B\u042E\u0427\u0401\u041D" : "\u00A7aON")
                        : (ru ? "\u00A7c\u0412\u042B\u041A\u041B\u042E\u0427\u0415\u041D" : "\u00A7cOFF"))
                .append('\n');

        // When disabled, the reply returns early with fixed text and none of the counts read above
        // are printed.
        if (!enabled) {
            sb.append(ru
                    ? "\u00A77\u041C\u043E\u0434 \u043D\u0438\u0447\u0435\u0433\u043E \u043D\u0435 \u0434\u0435\u043B\u0430\u0435\u0442. \u0427\u0430\u043D\u043A\u043E\u0432 \u0434\u0435\u0440\u0436\u0438\u043C: \u00A7f0\u00A77 (\u0432\u0441\u0435 \u043E\u0442\u043F\u0443\u0449\u0435\u043D\u044B).\n"
                    : "\u00A77The mod is idle. Chunks held: \u00A7f0\u00A77 (all released).\n");
            sb.append(ru ? "\u00A77\u0412\u043A\u043B\u044E\u0447\u0438\u0442\u044C: \u00A7f/sbwcl on"
                    : "\u00A77Enable: \u00A7f/sbwcl on");
            sendBuilder(source, sb);
            return 1;
        }

        sb.append(ru ? "\u00A77\u0421\u043D\u0430\u0440\u044F\u0434\u043E\u0432 \u0441\u0435\u0439\u0447\u0430\u0441: \u00A7f" : "\u00A77Projectiles now: \u00A7f")
                .append(tracked).append('\n');
        sb.append(ru ? "\u00A77\u0427\u0430\u043D\u043A\u043E\u0432 \u0434\u0435\u0440\u0436\u0438\u043C: \u00A7f" : "\u00A77Chunks held: \u00A7f").append(forced);
        // The ticking ratio is printed only when at least one ticket is active, so an idle mod
        // shows just "Chunks held: 0".
        if (forced > 0) {
            sb.append(ru ? " \u00A77\u00B7 \u0442\u0438\u043A\u0430\u044E\u0442: " : " \u00A77\u00B7 ticking: ")
                    .append(ticking == forced ? "\u00A7a" : "\u00A7e").append(ticking)
                    .append("\u00A77/\u00A7f").append(forced);
            if (ticking == forced) {
                sb.append(" \u00A7a\u2714");
            }
        }
        sb.append('\n');

        // A null name means the tracker has not reported a projectile yet, and the reply suggests
        // firing once and checking again.
        String lastType = ProjectileTracker.lastProjectileName();
        if (lastType == null) {
            sb.append(ru
                    ? "\u00A77\u041F\u043E\u0441\u043B\u0435\u0434\u043D\u0438\u0439 \u0441\u043D\u0430\u0440\u044F\u0434: \u00A7e\u0435\u0449\u0451 \u043D\u0435 \u0432\u0438\u0434\u0435\u043B\u00A77 \u2014 \u0432\u044B\u0441\u0442\u0440\u0435\u043B\u0438\u0442\u0435 \u0438 \u043F\u0440\u043E\u0432\u0435\u0440\u044C\u0442\u0435 \u0441\u043D\u043E\u0432\u0430\n"
                    : "\u00A77Last projectile: \u00A7enot seen yet\u00A77 \u2014 shoot once and check again\n");
        } else {
            // Ticks since the last projectile, clamped at 0 so a last tick ahead of now never
            // gives a negative age. For example, now 1300 and last 1250 give 50 / 20 = 2.5, shown
            // as "2.5s"; anything below one second is shown as "<1s" instead.
            double secondsAgo = Math.max(0, now - ProjectileTracker.lastProjectileTick()) / (double) ticksPerSecond;
            sb.append(ru ? "\u00A77\u041F\u043E\u0441\u043B\u0435\u0434\u043D\u0438\u0439 \u0441\u043D\u0430\u0440\u044F\u0434: \u00A7f" : "\u00A77Last projectile: \u00A7f")
                    .append(lastType)
                    .append(" \u00A77\u00B7 ")
                    .append(secondsAgo < 1.0
                            ? (ru ? "<1\u0441" : "<1s")
                            : formatSeconds(secondsAgo, ru))
                    .append(ru ? " \u043D\u0430\u0437\u0430\u0434\n" : " ago\n");
        }
        // Two running counters from the tracker, printed as they are: updates processed and
        // removals.
        sb.append(ru ? "\u00A77\u041E\u0431\u043D\u043E\u0432\u043B\u0435\u043D\u0438\u0439 \u0442\u0440\u0435\u043A\u0430: \u00A7f" : "\u00A77Track updates: \u00A7f")
                .append(ProjectileTracker.updatesProcessed())
                .append(ru ? " \u00A77\u00B7 \u0441\u043D\u044F\u0442\u043E: \u00A7f" : " \u00A77\u00B7 removed: \u00A7f")
                .append(ProjectileTracker.removals())
                .append('\n');
        sb.append(ru
                ? "\u00A77\u0414\u043E\u043A\u0430\u0437\u0430\u0442\u044C \u0437\u0430\u0433\u0440\u0443\u0437\u043A\u0443: \u00A7f/sbwcl test"
                : "\u00A77Prove chunk loading: \u00A7f/sbwcl test");

        sendBuilder(source, sb);
        return 1;
    }

    // --- real self-test ---

    /**
     * Find an unloaded chunk a few chunks away, place a ticket on it and
     * verify it appears AND actually ticks.
     */
    private static int startTest(CommandContext<CommandSourceStack> context) {
        // Each refusal returns 0 before lastTestTick or pendingTest is touched, so a refused
        // attempt neither starts the cooldown nor blocks a later test.
        CommandSourceStack source = context.getSource();
        boolean ru = isRussian(source);
        MinecraftServer server = source.m_81377_();
        int now = server.m_129921_();

        // A test with the mod off would only show that nothing loads, so it is refused up front.
        if (!ChunkLoadingConfig.ENABLED.get()) {
            sendMessage(source, ru
                    ? "\u00A7c\u041C\u043E\u0434 \u0432\u044B\u043A\u043B\u044E\u0447\u0435\u043D.\u00A77 \u0421\u043D\u0430\u0447\u0430\u043B\u0430: \u00A7f/sbwcl on"
                    : "\u00A7cThe mod is off.\u00A77 Enable first: \u00A7f/sbwcl on");
            return 0;
        }
        // Only one test can exist, because pendingTest holds a single chunk and a single deadline.
        if (pendingTest != null) {
            sendMessage(source, ru
                    ? "\u00A7e\u041F\u0440\u043E\u0432\u0435\u0440\u043A\u0430 \u0443\u0436\u0435 \u0438\u0434\u0451\u0442, \u043F\u043E\u0434\u043E\u0436\u0434\u0438\u0442\u0435 \u043F\u0430\u0440\u0443 \u0441\u0435\u043A\u0443\u043D\u0434."
                    : "\u00A7eA test is already running, wait a few seconds.");
            return 0;
        }
        // The cooldown counts from the start of the last test, not its end, and only tests that
        // actually started set it. For example, with lastTestTick 1000 and now 1150, 50 ticks
        // remain, shown as 2.5s. A last test ahead of now was on an earlier server of this game
        // process, whose tick count the current one started again from 0, so it does not count.
        if (now >= lastTestTick && now - lastTestTick < testCooldownTicks) {
            double cooldownSeconds = (testCooldownTicks - (now - lastTestTick)) / (double) ticksPerSecond;
            sendMessage(source, ru
                    ? "\u00A7e\u041D\u0435 \u0442\u0430\u043A \u0447\u0430\u0441\u0442\u043E: \u043F\u043E\u0434\u043E\u0436\u0434\u0438\u0442\u0435 " + formatSeconds(cooldownSeconds, true) + "."
                    : "\u00A7eToo often: wait " + formatSeconds(cooldownSeconds, false) + ".");
            return 0;
        }

        // The probe works on the caller's level and on the chunk that contains the caller's
        // position; a console caller uses whatever level and position its source carries.
        ServerLevel level = source.m_81372_();
        ChunkPos playerChunk = new ChunkPos(BlockPos.m_274446_(source.m_81371_()));
        // The same value that finishTest later reports as simulation-distance.
        int simulationDistance = server.m_6846_().m_184213_();
        // Clamped into 8 through 24 chunks. For example, 10 gives max(8, 13) = 13, 2 gives max(8,
        // 5) = 8, and 32 gives min(24, 35) = 24.
        int baseDistance = Math.min(24, Math.max(8, simulationDistance + 3));

        ChunkPos target = null;
        int distance = baseDistance;
        boolean wasLoaded = true;
        boolean wasTicking = true;
        // Searches along the x axis only, keeping the player's z, nearest first and east before
        // west. With base 13 and player chunk x 100, the order is 113, 87, 117, 83, 121, 79. The
        // first candidate that is inside the border and not loaded wins, and the labelled break
        // ends both loops.
        outer:
        for (int offset : new int[]{0, 4, 8}) {
            for (int sign : new int[]{+1, -1}) {
                int candidateDistance = baseDistance + offset;
                ChunkPos candidate = new ChunkPos(playerChunk.f_45578_ + sign * candidateDistance, playerChunk.f_45579_);
                // A chunk outside the border is skipped rather than probed.
                if (!level.m_6857_().m_61937_(candidate.m_45615_())) {
                    continue;
                }
                // An already loaded chunk is skipped, since loading it would prove nothing.
                if (level.m_46749_(candidate.m_45615_())) {
                    continue;
                }
                // A chosen chunk passed the not-loaded check, so both before flags are false by
                // construction and no ticking check is needed.
                target = candidate;
                distance = candidateDistance;
                wasLoaded = false;
                wasTicking = false;
                break outer;
            }
        }
        // Every candidate was either outside the border or loaded, so the before-state of this
        // fallback chunk is measured here.
        if (target == null) {
            // No unloaded candidate inside the border: take the nearest one and report
            // whether it was already loaded.
            target = new ChunkPos(playerChunk.f_45578_ + baseDistance, playerChunk.f_45579_);
            distance = baseDistance;
            wasLoaded = level.m_46749_(target.m_45615_());
            // Ticking is only asked when the chunk is loaded; an unloaded chunk is recorded as not
            // ticking.
            wasTicking = wasLoaded && level.m_143340_(target.m_45615_());
        }

        // Only the fallback can land here, since searched candidates already passed this check.
        // The test stops before any ticket is placed and before the cooldown starts.
        if (!level.m_6857_().m_61937_(target.m_45615_())) {
            sendMessage(source, ru
                    ? "\u00A7c\u0420\u044F\u0434\u043E\u043C \u0433\u0440\u0430\u043D\u0438\u0446\u0430 \u043C\u0438\u0440\u0430\u00A77 \u2014 \u043E\u0442\u043E\u0439\u0434\u0438\u0442\u0435 \u043E\u0442 \u043A\u0440\u0430\u044F \u0438 \u043F\u043E\u0432\u0442\u043E\u0440\u0438\u0442\u0435."
                    : "\u00A7cThe world border is near\u00A77 \u2014 move away from the edge and retry.");
            return 0;
        }

        // Places the ticket through the level's manager, keyed by the chunk's m_45588_ value;
        // finishTest and releaseTestTicket release with the same key, so the two must stay in
        // step.
        ChunkTicketManager.forLevel(level).forceTicket(level, target.m_45588_(), now);
        logger.info("[test] probing chunk {},{} ({} chunks away), loadedBefore={}",
                target.f_45578_, target.f_45579_, distance, wasLoaded);

        // The cooldown is set only once a ticket is placed, so the border refusal above does not
        // count as a test.
        lastTestTick = now;
        // The first check is set testTimeoutTicks ahead: starting at tick 1000, onServerTick first
        // looks at tick 1040, two seconds later.
        pendingTest = new PendingTest(level, source, target, now, wasLoaded, wasTicking,
                now + testTimeoutTicks, ru);

        // Before-state wording for the start message: yellow when the fallback chunk was already
        // loaded, red when it was not.
        String state = wasLoaded
                ? (ru ? "\u00A7e\u0443\u0436\u0435 \u0437\u0430\u0433\u0440\u0443\u0436\u0435\u043D" : "\u00A7ealready loaded")
                : (ru ? "\u00A7c\u043D\u0435 \u0437\u0430\u0433\u0440\u0443\u0436\u0435\u043D" : "\u00A7cnot loaded");
        sendMessage(source, ru
                ? "\u00A76[\u041F\u0440\u043E\u0432\u0435\u0440\u043A\u0430] \u00A7f\u0427\u0430\u043D\u043A \u00A7e" + target.f_45578_ + ", " + target.f_45579_
                + " \u00A77(" + distance + " \u0447\u0430\u043D\u043A\u043E\u0432 \u043E\u0442 \u0432\u0430\u0441), \u0441\u0435\u0439\u0447\u0430\u0441 " + state
                + "\u00A77.\n\u00A77\u0421\u0442\u0430\u0432\u043B\u044E \u0442\u0438\u043A\u0435\u0442 \u0438 \u0436\u0434\u0443 \u0437\u0430\u0433\u0440\u0443\u0437\u043A\u0443..."
                : "\u00A76[Test] \u00A7fChunk \u00A7e" + target.f_45578_ + ", " + target.f_45579_
                + " \u00A77(" + distance + " chunks away), now " + state + "\u00A77.\n"
                + "\u00A77Placing a ticket and waiting for the chunk...");
        return 1;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || pendingTest == null) {
            return;
        }
        // Read into a local so the checks below act on one object even though pendingTest may be
        // cleared along the way.
        PendingTest test = pendingTest;
        // A test left by a server that has stopped is dropped: its level went with that server.
        if (test.level.m_7654_() != event.getServer()) {
            pendingTest = null;
            return;
        }
        // Before the deadline nothing is checked. Failed checks retry every 20 ticks, so with the
        // limit of 8 the last one comes 40 + 7 × 20 = 180 ticks after the start, which is reported
        // as "9.0s".
        int now = event.getServer().m_129921_();
        if (now < test.deadlineTick) {
            return;
        }
        // The attempt counter only grows on failed checks; a chunk found loaded ends the test at
        // once, whatever the count.
        boolean loadedNow = test.level.m_46749_(test.chunk.m_45615_());
        if (!loadedNow) {
            test.attempts++;
            if (test.attempts >= maxTestAttempts) {
                finishTest(test, now, false, false);
            } else {
                test.deadlineTick = now + ticksPerSecond;
            }
            return;
        }
        // Ticking is read once, on the same tick the chunk is first seen loaded; the test does not
        // wait for ticking to start, so a chunk that ticks a tick later is reported as loaded but
        // not ticking.
        boolean tickingNow = test.level.m_143340_(test.chunk.m_45615_());
        finishTest(test, now, true, tickingNow);
    }

    /**
     * Cancels a running test, if any, and releases its ticket.
     */
    private static void releaseTestTicket(int now) {
        // Nothing to release when no test is running, which makes the off paths callable at any
        // time.
        if (pendingTest == null) {
            return;
        }
        PendingTest test = pendingTest;
        // The field is cleared before the release, so onServerTick sees no test even if the
        // release call fails. No result message is sent to the tester in this case.
        pendingTest = null;
        ChunkTicketManager.forLevel(test.level).releaseForced(test.level, test.chunk.m_45588_(), now);
    }

    private static void finishTest(PendingTest test, int now, boolean loadedNow, boolean tickingNow) {
        // Clears the test and releases its ticket before building any reply, so the chunk is never
        // left held by the test whatever the outcome.
        pendingTest = null;
        ChunkTicketManager.forLevel(test.level).releaseForced(test.level, test.chunk.m_45588_(), now);
        boolean ru = test.russian;

        // Coordinates in yellow, followed by a gray code so the text after the label returns to
        // gray.
        String chunkLabel = "\u00A7e" + test.chunk.f_45578_ + ", " + test.chunk.f_45579_ + "\u00A77";
        // Elapsed time runs from the start tick, not from the first check. For example, a chunk
        // found loaded at the first check is 40 ticks, shown as "2.0s".
        double elapsedSeconds = (now - test.startTick) / (double) ticksPerSecond;
        String elapsed = formatSeconds(elapsedSeconds, ru);
        // The full before and after state is logged, even in the inconclusive case that the chat
        // reply below shortens.
        logger.info("[test] chunk {},{}, before loaded={} ticking={} -> after loaded={} ticking={} ({} ticks)",
                test.chunk.f_45578_, test.chunk.f_45579_, test.loadedBefore, test.tickingBefore, loadedNow, tickingNow,
                now - test.startTick);

        // Outcomes are picked in order: a chunk already ticking before the test is inconclusive
        // whatever happened next; then loaded and ticking is success; then loaded alone is a
        // partial result; anything else is failure.
        if (test.loadedBefore && test.tickingBefore) {
            // Replies go to the source captured at start and use the language stored then, not the
            // language at the moment the result arrives.
            sendMessage(test.source, ru
                    ? "\u00A7e\u26A0 \u0427\u0430\u043D\u043A " + chunkLabel + " \u0443\u0436\u0435 \u0442\u0438\u043A\u0430\u043B \u0434\u043E \u043F\u0440\u043E\u0432\u0435\u0440\u043A\u0438.\n"
                    + "\u00A77\u041F\u0440\u043E\u0432\u0435\u0440\u043A\u0430 \u043D\u0435\u0438\u043D\u0444\u043E\u0440\u043C\u0430\u0442\u0438\u0432\u043D\u0430 \u2014 \u043F\u043E\u043F\u0440\u043E\u0431\u0443\u0439\u0442\u0435 \u0432 \u0434\u0440\u0443\u0433\u043E\u043C \u043C\u0435\u0441\u0442\u0435 \u0438\u043B\u0438 \u0434\u0430\u043B\u044C\u0448\u0435 \u043E\u0442 \u0431\u0430\u0437\u044B."
                    : "\u00A7e\u26A0 Chunk " + chunkLabel + " was already ticking before the test.\n"
                    + "\u00A77Not conclusive \u2014 try another place or farther from your base.");
            return;
        }

        if (loadedNow && tickingNow) {
            sendMessage(test.source, ru
                    ? "\u00A7a\u2714 \u0420\u0410\u0411\u041E\u0422\u0410\u0415\u0422\u00A77 \u2014 \u0434\u043E\u043A\u0430\u0437\u0430\u043D\u043E.\n"
                    + "\u00A77\u0427\u0430\u043D\u043A " + chunkLabel + " \u0431\u044B\u043B "
                    + (test.loadedBefore ? "\u00A7e\u0437\u0430\u0433\u0440\u0443\u0436\u0435\u043D" : "\u00A7c\u043D\u0435 \u0437\u0430\u0433\u0440\u0443\u0436\u0435\u043D")
                    + "\u00A77, \u0442\u0435\u043F\u0435\u0440\u044C \u00A7a\u0437\u0430\u0433\u0440\u0443\u0436\u0435\u043D \u0438 \u0442\u0438\u043A\u0430\u0435\u0442\u00A77.\n"
                    + "\u00A77\u041C\u043E\u0434 \u0440\u0435\u0430\u043B\u044C\u043D\u043E \u043F\u0440\u043E\u0433\u0440\u0443\u0436\u0430\u0435\u0442 \u0447\u0430\u043D\u043A\u0438. \u0412\u0440\u0435\u043C\u044F: \u00A7f" + elapsed + "\u00A77."
                    : "\u00A7a\u2714 WORKS\u00A77 \u2014 proven.\n"
                    + "\u00A77Chunk " + chunkLabel + " was "
                    + (test.loadedBefore ? "\u00A7ealready loaded" : "\u00A7cnot loaded")
                    + "\u00A77, now it is \u00A7aloaded and ticking\u00A77.\n"
                    + "\u00A77The mod really loads chunks. Time: \u00A7f" + elapsed + "\u00A77.");
            return;
        }

        // Loaded but not ticking points the reader at simulation-distance, read from this level's
        // server at the moment of reporting.
        if (loadedNow) {
            sendMessage(test.source, ru
                    ? "\u00A7e\u26A0 \u0427\u0430\u043D\u043A \u0437\u0430\u0433\u0440\u0443\u0437\u0438\u043B\u0441\u044F, \u043D\u043E \u043D\u0435 \u0442\u0438\u043A\u0430\u0435\u0442.\n"
                    + "\u00A77\u041F\u0440\u043E\u0432\u0435\u0440\u044C\u0442\u0435 simulation-distance (\u0441\u0435\u0439\u0447\u0430\u0441 \u00A7f"
                    + test.level.m_7654_().m_6846_().m_184213_() + "\u00A77)."
                    : "\u00A7e\u26A0 The chunk loaded but is not ticking.\n"
                    + "\u00A77Check simulation-distance (currently \u00A7f"
                    + test.level.m_7654_().m_6846_().m_184213_() + "\u00A77).");
            return;
        }

        // Reached only after maxTestAttempts failed loaded checks, with the elapsed time included
        // so the reader can see how long it waited.
        sendMessage(test.source, ru
                ? "\u00A7c\u2718 \u041D\u0415 \u0421\u0420\u0410\u0411\u041E\u0422\u0410\u041B\u041E\u00A77 \u0437\u0430 " + elapsed + ".\n"
                + "\u00A77\u041F\u0440\u0438\u0447\u0438\u043D\u044B: \u0433\u0440\u0430\u043D\u0438\u0446\u0430 \u043C\u0438\u0440\u0430, \u0434\u0440\u0443\u0433\u043E\u0439 \u043C\u043E\u0434 \u0431\u043B\u043E\u043A\u0438\u0440\u0443\u0435\u0442 \u0437\u0430\u0433\u0440\u0443\u0437\u043A\u0443\n"
                + "\u00A77\u0438\u043B\u0438 \u043C\u043E\u0434 \u0432\u044B\u043A\u043B\u044E\u0447\u0438\u043B\u0438 \u0432\u043E \u0432\u0440\u0435\u043C\u044F \u043F\u0440\u043E\u0432\u0435\u0440\u043A\u0438."
                : "\u00A7c\u2718 DID NOT WORK\u00A77 after " + elapsed + ".\n"
                + "\u00A77Possible causes: world border, another mod blocks loading,\n"
                + "\u00A77or the mod was turned off during the test.");
    }

    /**
     * Mode overview: the current mode comes from currentMode, and the numbers in the three lines
     * are fixed text that repeats the values applyPreset writes, so changing a preset means
     * changing both.
     */
    private static int showModes(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        boolean ru = isRussian(source);
        String current = currentMode();
        StringBuilder sb = new StringBuilder();
        sb.append(ru ? "\u00A76\u0420\u0435\u0436\u0438\u043C\u044B \u043D\u0430\u0433\u0440\u0443\u0437\u043A\u0438 \u00A77\u00B7 \u0441\u0435\u0439\u0447\u0430\u0441: " : "\u00A76Load modes \u00A77\u00B7 current: ")
                .append(describeMode(ru, current)).append('\n');
        sb.append(ru
                ? "\u00A7alight \u00A77\u2014 \u0434\u043E \u00A7f" + 256 + "\u00A77 \u0447\u0430\u043D\u043A\u043E\u0432, \u0443\u043F\u0440\u0435\u0436\u0434\u0435\u043D\u0438\u0435 \u00A7f\u00D71.0\u00A77. \u0421\u043B\u0430\u0431\u044B\u0439 \u0441\u0435\u0440\u0432\u0435\u0440, \u0440\u0435\u0434\u043A\u0430\u044F \u0441\u0442\u0440\u0435\u043B\u044C\u0431\u0430.\n"
                : "\u00A7alight \u00A77\u2014 up to \u00A7f" + 256 + "\u00A77 chunks, lookahead \u00A7f\u00D71.0\u00A77. Weak server, rare shooting.\n");
        sb.append(ru
                ? "\u00A7anormal \u00A77\u2014 \u0434\u043E \u00A7f" + 512 + "\u00A77 \u0447\u0430\u043D\u043A\u043E\u0432, \u0443\u043F\u0440\u0435\u0436\u0434\u0435\u043D\u0438\u0435 \u00A7f\u00D71.5\u00A77. \u0420\u0435\u043A\u043E\u043C\u0435\u043D\u0434\u0443\u0435\u0442\u0441\u044F.\n"
                : "\u00A7anormal \u00A77\u2014 up to \u00A7f" + 512 + "\u00A77 chunks, lookahead \u00A7f\u00D71.5\u00A77. Recommended.\n");
        sb.append(ru
                ? "\u00A7amax \u00A77\u2014 \u0434\u043E \u00A7f" + 2048 + "\u00A77 \u0447\u0430\u043D\u043A\u043E\u0432, \u043A\u043E\u0440\u0438\u0434\u043E\u0440 \u00A7f2\u00A77, \u0443\u043F\u0440\u0435\u0436\u0434\u0435\u043D\u0438\u0435 \u00A7f\u00D72.5\u00A77. \u041F\u043B\u043E\u0442\u043D\u0430\u044F \u0441\u0442\u0440\u0435\u043B\u044C\u0431\u0430 \u0438 \u0440\u0430\u043A\u0435\u0442\u044B.\n"
                : "\u00A7amax \u00A77\u2014 up to \u00A7f" + 2048 + "\u00A77 chunks, corridor \u00A7f2\u00A77, lookahead \u00A7f\u00D72.5\u00A77. Dense fire and rockets.\n");
        sb.append(ru
                ? "\u00A77\u0421\u043C\u0435\u043D\u0438\u0442\u044C: \u00A7f/sbwcl mode light\u00A77 | \u00A7fnormal\u00A77 | \u00A7fmax"
                : "\u00A77Change: \u00A7f/sbwcl mode light\u00A77 | \u00A7fnormal\u00A77 | \u00A7fmax");
        sendBuilder(source, sb);
        return 1;
    }

    /**
     * Writes six settings one call at a time. If any call throws, the rest are skipped and the
     * error is shown; the earlier calls in the same preset are not undone here. The default branch
     * handles normal, and any other string would be treated as normal too, though the tree only
     * passes light, normal or max.
     */
    private static int applyPreset(CommandContext<CommandSourceStack> context, String mode) {
        CommandSourceStack source = context.getSource();
        boolean ru = isRussian(source);
        try {
            switch (mode) {
                case "light" -> {
                    ConfigRegistry.setValue("smartChunkLoading", "true");
                    ConfigRegistry.setValue("adaptiveLookahead", "true");
                    ConfigRegistry.setValue("corridorWidth", "1");
                    ConfigRegistry.setValue("predictionMultiplier", "1.0");
                    ConfigRegistry.setValue("maxActiveTickets", "256");
                    ConfigRegistry.setValue("ticketIntervalTicks", "2");
                }
                case "max" -> {
                    ConfigRegistry.setValue("smartChunkLoading", "true");
                    ConfigRegistry.setValue("adaptiveLookahead", "true");
                    ConfigRegistry.setValue("corridorWidth", "2");
                    ConfigRegistry.setValue("predictionMultiplier", "2.5");
                    ConfigRegistry.setValue("maxActiveTickets", "2048");
                    ConfigRegistry.setValue("ticketIntervalTicks", "1");
                }
                default /* normal */ -> {
                    ConfigRegistry.setValue("smartChunkLoading", "true");
                    ConfigRegistry.setValue("adaptiveLookahead", "true");
                    ConfigRegistry.setValue("corridorWidth", "1");
                    ConfigRegistry.setValue("predictionMultiplier", "1.5");
                    ConfigRegistry.setValue("maxActiveTickets", "512");
                    ConfigRegistry.setValue("ticketIntervalTicks", "2");
                }
            }
        } catch (IllegalArgumentException | IllegalStateException exception) {
            sendError(source, exception.getMessage());
            return 0;
        }
        // The confirmation uses the requested mode name, not a fresh currentMode reading.
        sendMessage(source, ru
                ? "\u00A7a\u2714 \u0420\u0435\u0436\u0438\u043C: " + describeMode(true, mode) + "\u00A77. \u041F\u0440\u0438\u043C\u0435\u043D\u0435\u043D\u043E \u0441\u0440\u0430\u0437\u0443.\n"
                + "\u00A77\u041F\u043E\u0434\u0440\u043E\u0431\u043D\u0435\u0435: \u00A7f/sbwcl mode"
                : "\u00A7a\u2714 Mode: " + describeMode(false, mode) + "\u00A77. Applied immediately.\n"
                + "\u00A77Details: \u00A7f/sbwcl mode");
        return 1;
    }

    /**
     * Any name other than the three presets, including the custom result of currentMode, is shown
     * as a custom configuration.
     */
    private static String describeMode(boolean ru, String mode) {
        return switch (mode) {
            case "light" -> ru ? "\u00A7alight\u00A77 (\u043C\u0438\u043D\u0438\u043C\u0443\u043C \u043D\u0430\u0433\u0440\u0443\u0437\u043A\u0438)" : "\u00A7alight\u00A77 (low load)";
            case "normal" -> ru ? "\u00A7anormal\u00A77 (\u0431\u0430\u043B\u0430\u043D\u0441, \u0440\u0435\u043A\u043E\u043C\u0435\u043D\u0434\u0443\u0435\u0442\u0441\u044F)" : "\u00A7anormal\u00A77 (balanced, recommended)";
            case "max" -> ru ? "\u00A7amax\u00A77 (\u043C\u0430\u043A\u0441\u0438\u043C\u0443\u043C \u043D\u0430\u0434\u0451\u0436\u043D\u043E\u0441\u0442\u0438)" : "\u00A7amax\u00A77 (max reliability)";
            default -> ru ? "\u00A7e\u0441\u0432\u043E\u0438 \u043D\u0430\u0441\u0442\u0440\u043E\u0439\u043A\u0438" : "\u00A7ecustom";
        };
    }

    /**
     * Classifies the current setup from only three settings: corridor width, ticket limit and
     * lookahead multiplier. smartChunkLoading, adaptiveLookahead and ticketIntervalTicks are not
     * compared, so changing them alone still reports a preset.
     */
    private static String currentMode() {
        int corridor = ChunkLoadingConfig.CORRIDOR_WIDTH.get();
        int tickets = ChunkLoadingConfig.MAX_ACTIVE_TICKETS.get();
        double lookahead = ChunkLoadingConfig.PREDICTION_MULTIPLIER.get();
        // Light needs an exact 256 and any multiplier up to 1.05; for example, corridor 1, 256
        // tickets and 0.5 still count as light.
        if (corridor == 1 && tickets == 256 && lookahead <= 1.05) {
            return "light";
        }
        // Max accepts any ticket count from 2048 up and any multiplier from 2.4 up, so corridor 2
        // with 4096 tickets and 3.0 still reads as max.
        if (corridor == 2 && tickets >= 2048 && lookahead >= 2.4) {
            return "max";
        }
        // Normal allows the multiplier within 0.05 of 1.5: 1.52 matches, 1.56 does not. Corridor 1
        // with 300 tickets matches no preset and falls through to custom.
        if (corridor == 1 && tickets == 512 && Math.abs(lookahead - 1.5) < 0.05) {
            return "normal";
        }
        return "custom";
    }

    /**
     * Readable summary of the commonly changed values; the full key list is left to showAdvanced.
     */
    private static int showSettings(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        boolean ru = isRussian(source);
        StringBuilder sb = new StringBuilder(ru ? "\u00A76\u041D\u0430\u0441\u0442\u0440\u043E\u0439\u043A\u0438\n" : "\u00A76Settings\n");
        sb.append(ru ? "\u00A77\u0412\u043A\u043B\u044E\u0447\u0451\u043D: " : "\u00A77Enabled: ")
                .append(ChunkLoadingConfig.ENABLED.get() ? (ru ? "\u00A7a\u0434\u0430" : "\u00A7ayes") : (ru ? "\u00A7c\u043D\u0435\u0442" : "\u00A7cno"))
                .append('\n');
        sb.append(ru ? "\u00A77\u0420\u0435\u0436\u0438\u043C: " : "\u00A77Mode: ")
                .append(describeMode(ru, currentMode()))
                .append(ru ? " \u00A77(\u043C\u0435\u043D\u044F\u0442\u044C: \u00A7f/sbwcl mode\u00A77)\n" : " \u00A77(change: \u00A7f/sbwcl mode\u00A77)\n");
        sb.append(ru ? "\u00A77\u0421\u043D\u0430\u0440\u044F\u0434\u044B: \u00A7fSBW " : "\u00A77Projectiles: \u00A7fSBW ")
                .append(onOff(ChunkLoadingConfig.TRACK_SBW_PROJECTILES.get(), ru))
                .append("\u00A77 \u00B7 \u00A7fTaCZ ").append(onOff(ChunkLoadingConfig.TRACK_TACZ_PROJECTILES.get(), ru))
                .append("\u00A77 \u00B7 \u00A7fPointBlank ").append(onOff(ChunkLoadingConfig.TRACK_POINTBLANK_PROJECTILES.get(), ru))
                .append(ru ? "\u00A77 \u00B7 \u00A7f\u0430\u0434\u0434\u043E\u043D\u044B " : "\u00A77 \u00B7 \u00A7faddons ")
                .append(onOff(ChunkLoadingConfig.TRACK_EXTRA_PROJECTILES.get(), ru))
                .append('\n');
        sb.append(ru ? "\u00A77\u041C\u0430\u043A\u0441\u0438\u043C\u0443\u043C \u0447\u0430\u043D\u043A\u043E\u0432 \u0441\u0440\u0430\u0437\u0443: \u00A7f" : "\u00A77Max chunks at once: \u00A7f")
                .append(ChunkLoadingConfig.MAX_ACTIVE_TICKETS.get())
                .append(ru ? " \u00A77(\u0441\u043A\u043E\u043B\u044C\u043A\u043E \u0447\u0430\u043D\u043A\u043E\u0432 \u043C\u043E\u0434 \u0434\u0435\u0440\u0436\u0438\u0442 \u043E\u0434\u043D\u043E\u0432\u0440\u0435\u043C\u0435\u043D\u043D\u043E)\n"
                : " \u00A77(how many chunks the mod holds at once)\n");
        // formatNumber drops the decimal for whole values, so the default presets display as ×1,
        // ×1.5 and ×2.5.
        sb.append(ru ? "\u00A77\u0423\u043F\u0440\u0435\u0436\u0434\u0435\u043D\u0438\u0435: \u00A7f\u00D7" : "\u00A77Lookahead: \u00A7f\u00D7")
                .append(formatNumber(ChunkLoadingConfig.PREDICTION_MULTIPLIER.get()))
                .append(ru ? " \u00A77(\u043A\u0430\u043A \u0434\u0430\u043B\u0435\u043A\u043E \u0432\u043F\u0435\u0440\u0451\u0434 \u0433\u0440\u0443\u0437\u0438\u0442\u044C)\n"
                : " \u00A77(how far ahead to preload)\n");
        sb.append(ru ? "\u00A77\u0428\u0438\u0440\u0438\u043D\u0430 \u043A\u043E\u0440\u0438\u0434\u043E\u0440\u0430: \u00A7f" : "\u00A77Corridor width: \u00A7f")
                .append(ChunkLoadingConfig.CORRIDOR_WIDTH.get())
                .append(ru ? " \u00A77(\u0447\u0430\u043D\u043A\u043E\u0432 \u043F\u043E \u0431\u043E\u043A\u0430\u043C \u043E\u0442 \u0442\u0440\u0430\u0435\u043A\u0442\u043E\u0440\u0438\u0438)\n"
                : " \u00A77(chunks beside the flight path)\n");
        sb.append(ru ? "\u00A77\u041E\u0442\u043B\u0430\u0434\u043A\u0430 \u0432 \u043B\u043E\u0433: " : "\u00A77Debug log: ")
                .append(onOff(ChunkLoadingConfig.DEBUG.get(), ru)).append('\n');
        sb.append(ru
                ? "\u00A77\u0418\u0437\u043C\u0435\u043D\u0438\u0442\u044C: \u00A7f/sbwcl set <\u043A\u043B\u044E\u0447> <\u0437\u043D\u0430\u0447\u0435\u043D\u0438\u0435>\n"
                : "\u00A77Change: \u00A7f/sbwcl set <key> <value>\n");
        sb.append(ru ? "\u00A77\u0412\u0441\u0435 \u043A\u043B\u044E\u0447\u0438: \u00A7f/sbwcl advanced"
                : "\u00A77All keys: \u00A7f/sbwcl advanced");
        sendBuilder(source, sb);
        return 1;
    }

    /**
     * One line per registered setting, in the registry's order, with each line's text produced by
     * ConfigSetting.formatSummary.
     */
    private static int showAdvanced(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        boolean ru = isRussian(source);
        StringBuilder sb = new StringBuilder(ru
                ? "\u00A76\u0412\u0441\u0435 \u043D\u0430\u0441\u0442\u0440\u043E\u0439\u043A\u0438 \u00A77(\u0434\u043B\u044F \u043F\u0440\u043E\u0434\u0432\u0438\u043D\u0443\u0442\u044B\u0445)\n"
                : "\u00A76All settings \u00A77(advanced)\n");
        for (ConfigSetting setting : ConfigRegistry.getAll()) {
            sb.append("  ").append(setting.formatSummary()).append('\n');
        }
        sb.append(ru
                ? "\u00A77\u0418\u0437\u043C\u0435\u043D\u0438\u0442\u044C: \u00A7f/sbwcl set <\u043A\u043B\u044E\u0447> <\u0437\u043D\u0430\u0447\u0435\u043D\u0438\u0435>\n"
                : "\u00A77Change: \u00A7f/sbwcl set <key> <value>\n");
        sb.append(ru
                ? "\u00A77\u041E\u043F\u0438\u0441\u0430\u043D\u0438\u0435: \u00A7f/sbwcl info <\u043A\u043B\u044E\u0447>"
                : "\u00A77Description: \u00A7f/sbwcl info <key>");
        sendBuilder(source, sb);
        return 1;
    }

    /**
     * Superb Warfare is the only integration passed as required, so only its absence is shown as a
     * red failure; missing optional ones show a gray circle.
     */
    private static int showIntegrations(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        boolean ru = isRussian(source);
        StringBuilder sb = new StringBuilder(ru ? "\u00A76\u0418\u043D\u0442\u0435\u0433\u0440\u0430\u0446\u0438\u0438\n" : "\u00A76Integrations\n");
        sb.append("\u00A77Superb Warfare: ")
                .append(integrationStatus(ProjectileClassifier.isSbwPresent(), true, ru))
                .append(ru ? " \u00A77(\u043E\u0431\u044F\u0437\u0430\u0442\u0435\u043B\u0435\u043D)\n" : " \u00A77(required)\n");
        sb.append("\u00A77TaCZ: ")
                .append(integrationStatus(ProjectileClassifier.isTaczPresent(), false, ru))
                .append(ru ? " \u00A77(\u043E\u043F\u0446\u0438\u043E\u043D\u0430\u043B\u044C\u043D\u043E)\n" : " \u00A77(optional)\n");
        sb.append("\u00A77Point Blank: ")
                .append(integrationStatus(ProjectileClassifier.isPointBlankPresent(), false, ru))
                .append(ru ? " \u00A77(\u043E\u043F\u0446\u0438\u043E\u043D\u0430\u043B\u044C\u043D\u043E)\n" : " \u00A77(optional)\n");
        sb.append(ru ? "\u00A77\u0421\u0432\u043E\u0438\u0445 \u043A\u043B\u0430\u0441\u0441\u043E\u0432 \u0430\u0434\u0434\u043E\u043D\u043E\u0432: \u00A7f" : "\u00A77Custom addon classes: \u00A7f")
                .append(ProjectileClassifier.extraClassCount());
        sendBuilder(source, sb);
        return 1;
    }

    private static CompletableFuture<Suggestions> suggestKeys(
            CommandContext<CommandSourceStack> context,
            SuggestionsBuilder builder) {
        // Matches the typed prefix against the key list captured when the class loaded.
        return SharedSuggestionProvider.m_82970_(settingKeys, builder);
    }

    private static CompletableFuture<Suggestions> suggestValues(
            CommandContext<CommandSourceStack> context,
            SuggestionsBuilder builder) {
        // Reads the key argument already typed; find gives null for an unknown key, and the
        // suggestion list is then empty instead of raising an error while the player types.
        ConfigSetting setting = ConfigRegistry.find(StringArgumentType.getString(context, "key"));
        if (setting == null) {
            return builder.buildFuture();
        }
        return SharedSuggestionProvider.m_82970_(setting.getSuggestions(), builder);
    }

    private static int showInfo(CommandContext<CommandSourceStack> context) {
        String key = StringArgumentType.getString(context, "key");
        ConfigSetting setting;
        try {
            // require signals an unknown key with IllegalArgumentException, whose message becomes
            // the error reply. Only that exception type is caught here, unlike the writing
            // commands.
            setting = ConfigRegistry.require(key);
        } catch (IllegalArgumentException exception) {
            sendError(context.getSource(), exception.getMessage());
            return 0;
        }
        sendMessage(context.getSource(), setting.describe());
        return 1;
    }

    private static int setSetting(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        boolean ru = isRussian(source);
        String key = StringArgumentType.getString(context, "key");
        // The value is the greedy argument, so text such as "1.5 extra" reaches setValue whole and
        // is left to the registry to accept or reject.
        String valueText = StringArgumentType.getString(context, "value");

        ConfigSetting setting;
        try {
            // setValue returns the setting it changed; its getId picks out the enabled flag below,
            // while getKey is what the reply prints.
            setting = ConfigRegistry.setValue(key, valueText);
        } catch (IllegalArgumentException | IllegalStateException exception) {
            sendError(source, exception.getMessage());
            return 0;
        }

        // Turning the mod off through the generic setter must release chunks too.
        if ("enabled".equals(setting.getId()) && !ChunkLoadingConfig.ENABLED.get()) {
            releaseTestTicket(source.m_81377_().m_129921_());
            ProjectileTracker.releaseAll(source.m_81377_());
        }

        sendMessage(source,
                "\u00A7a\u2714 \u00A7f" + setting.getKey() + " \u00A77= \u00A7f" + setting.getValueText()
                        + (ru ? "\u00A77. \u041F\u0440\u0438\u043C\u0435\u043D\u0435\u043D\u043E." : "\u00A77. Applied."));
        return 1;
    }

    /**
     * Same flow as setSetting, but the new value is the setting's default rather than a typed one.
     */
    private static int resetSetting(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        boolean ru = isRussian(source);
        String key = StringArgumentType.getString(context, "key");

        ConfigSetting setting;
        try {
            setting = ConfigRegistry.reset(key);
        } catch (IllegalArgumentException | IllegalStateException exception) {
            sendError(source, exception.getMessage());
            return 0;
        }

        // Releases only when the setting reset was enabled and the flag is false after the reset.
        if ("enabled".equals(setting.getId()) && !ChunkLoadingConfig.ENABLED.get()) {
            releaseTestTicket(source.m_81377_().m_129921_());
            ProjectileTracker.releaseAll(source.m_81377_());
        }

        sendMessage(source,
                "\u00A7a\u2714 \u00A7f" + setting.getKey() + (ru ? " \u00A77\u0441\u0431\u0440\u043E\u0448\u0435\u043D \u043A \u00A7f" : " \u00A77reset to \u00A7f")
                        + setting.getValueText());
        return 1;
    }

    private static int resetAll(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        boolean ru = isRussian(source);
        try {
            // All settings are reset at once, so afterwards the enabled flag is read directly
            // rather than by matching a key.
            ConfigRegistry.resetAll();
        } catch (IllegalArgumentException | IllegalStateException exception) {
            sendError(source, exception.getMessage());
            return 0;
        }
        // Releases whenever the reset leaves the mod off, including when it was already off
        // before.
        if (!ChunkLoadingConfig.ENABLED.get()) {
            releaseTestTicket(source.m_81377_().m_129921_());
            ProjectileTracker.releaseAll(source.m_81377_());
        }
        sendMessage(source, ru
                ? "\u00A7a\u2714 \u0412\u0441\u0435 \u043D\u0430\u0441\u0442\u0440\u043E\u0439\u043A\u0438 \u0441\u0431\u0440\u043E\u0448\u0435\u043D\u044B \u043A \u0437\u043D\u0430\u0447\u0435\u043D\u0438\u044F\u043C \u043F\u043E \u0443\u043C\u043E\u043B\u0447\u0430\u043D\u0438\u044E."
                : "\u00A7a\u2714 All settings reset to defaults.");
        return 1;
    }

    /**
     * Uses the language the player's client reports. Console and other non-player
     * callers get English.
     */
    private static boolean isRussian(CommandSourceStack source) {
        // The client language is matched by prefix after lowercasing with Locale.ROOT, so a value
        // such as "ru_RU" becomes "ru_ru" and selects Russian, while a null language falls back to
        // English.
        if (source.m_81373_() instanceof ServerPlayer player) {
            String lang = player.getLanguage();
            return lang != null && lang.toLowerCase(Locale.ROOT).startsWith("ru");
        }
        return false;
    }

    private static void sendMessage(CommandSourceStack source, String message) {
        // The message text is handed over in a supplier and prefixed with the shared tag; the
        // second argument is passed as false on every call.
        source.m_288197_(() -> Component.m_237113_(prefix + message), false);
    }

    /**
     * Lets the multi-line handlers send their whole builder as one chat message through
     * sendMessage.
     */
    private static void sendBuilder(CommandSourceStack source, StringBuilder builder) {
        sendMessage(source, builder.toString());
    }

    private static void sendError(CommandSourceStack source, String message) {
        // Errors get the same tag plus a red code; their text comes from the thrown exception's
        // message and is not translated.
        source.m_81352_(Component.m_237113_(prefix + "\u00A7c" + message));
    }

    /**
     * Three outcomes: green found when present, red not found when missing and required, gray not
     * installed when missing and optional.
     */
    private static String integrationStatus(boolean present, boolean required, boolean ru) {
        if (present) {
            return ru ? "\u00A7a\u2714 \u043D\u0430\u0439\u0434\u0435\u043D" : "\u00A7a\u2714 found";
        }
        return required
                ? (ru ? "\u00A7c\u2718 \u041D\u0415 \u043D\u0430\u0439\u0434\u0435\u043D" : "\u00A7c\u2718 NOT found")
                : (ru ? "\u00A77\u25CB \u043D\u0435 \u0443\u0441\u0442\u0430\u043D\u043E\u0432\u043B\u0435\u043D" : "\u00A77\u25CB not installed");
    }

    /**
     * Short on/off words used by the settings summary, in the caller's language.
     */
    private static String onOff(boolean on, boolean ru) {
        if (on) {
            return ru ? "\u00A7a\u0432\u043A\u043B" : "\u00A7aon";
        }
        return ru ? "\u00A7c\u0432\u044B\u043A\u043B" : "\u00A7coff";
    }

    private static String formatNumber(double value) {
        // Whole values within 0.001 print without decimals, so 2.0004 becomes "2" and 1.5 stays
        // "1.5". A value such as 1.04 misses the tolerance and prints as "1.0".
        if (Math.abs(value - Math.rint(value)) < 0.001) {
            return String.valueOf((int) Math.rint(value));
        }
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private static String formatSeconds(double seconds, boolean ru) {
        // Always one decimal with a dot separator whatever the server locale, so 2.5 seconds reads
        // "2.5s".
        return String.format(Locale.ROOT, "%.1f", seconds) + (ru ? "\u0441" : "s");
    }

    /**
     * In-flight real test: which chunk, its state before the test, when to check next.
     */
    private static final class PendingTest {

        /**
         * level and source are captured when the test starts: onServerTick checks the chunk in
         * that level and finishTest replies to that source, even if the caller has moved or left
         * in the meantime.
         */
        final ServerLevel level;
        final CommandSourceStack source;
        final ChunkPos chunk;
        final int startTick;
        final boolean loadedBefore;
        final boolean tickingBefore;
        final boolean russian;
        /**
         * The tick at which onServerTick next checks the chunk; it starts at start +
         * testTimeoutTicks and moves forward ticksPerSecond after each failed check.
         */
        int deadlineTick;
        /**
         * Count of failed loaded checks; it is not passed to the constructor, so it starts at 0.
         */
        int attempts;

        PendingTest(ServerLevel level, CommandSourceStack source, ChunkPos chunk, int startTick,
                    boolean loadedBefore, boolean tickingBefore, int deadlineTick, boolean russian) {
            this.level = level;
            this.source = source;
            this.chunk = chunk;
            this.startTick = startTick;
            this.loadedBefore = loadedBefore;
            this.tickingBefore = tickingBefore;
            this.deadlineTick = deadlineTick;
            this.russian = russian;
        }
    }
}
