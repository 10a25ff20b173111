// Stand-in for the Forge 1.20.1 dedicated server that loads this mod: the start of every job here. It finds the
// mod through META-INF/mods.toml, gives it its own class loader as Forge does, registers its event subscribers,
// starts one level with a player at spawn, and runs console lines from standard input:
//   /<command>                       runs a command as the current sender
//   as console | as op <lang> | as player <lang>   picks the sender (player: no permission)
//   tick <n>                         runs n server ticks
//   summon <class> x y z vx vy vz    adds an entity, as a gun fires one
//   entities                         lists each entity with its position and chunk state
//   kill                             removes every entity, as a hit or despawn does
//   simulation <n>                   the simulation distance, as in server.properties
//   worldborder <size>               the world border's side length
//   reopen                           a new server in the same game process, as a single-player world opened
//                                    again: its tick count starts at 0, the mod stays loaded
//   suggest <partial line>           the suggestions that tab completion shows
package standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;

public final class StandInServer {
    private static final Vec3 SPAWN = new Vec3(0.5D, 64.0D, 0.5D);

    private final PrintStream out;
    private final List<Method> subscribers = new ArrayList<>();
    private CommandDispatcher<CommandSourceStack> dispatcher;
    private MinecraftServer server;
    private ServerLevel level;
    private final ServerPlayer player = new ServerPlayer();
    private CommandSourceStack sender;

    public StandInServer(PrintStream out) throws Exception {
        this.out = out;
        routeLogs();
        String modId = readModId();
        ModList.get().setLoaded(Set.of("minecraft", "forge", "superbwarfare", modId));
        loadMod(modId);
        this.player.setPos(SPAWN);
        open();
    }

    /** Starts a server with one level and the player in it; the last one's entities are unloaded with it. */
    private void open() {
        if (this.level != null) {
            this.level.getEntities().forEach(Entity::discard);
        }
        this.server = new MinecraftServer(this::post);
        this.level = this.server.overworld();
        this.dispatcher = new CommandDispatcher<>();
        this.player.setLevel(this.level);
        this.server.m_6846_().getPlayers().add(this.player);
        this.sender = console();
        post(new RegisterCommandsEvent(this.dispatcher));
        post(new ServerStartedEvent(this.server));
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandInServer host = new StandInServer(out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            host.run(line);
        }
    }

    /** Runs one console line. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (line.startsWith("/")) {
                command(line.substring(1));
                return;
            }
            switch (words[0]) {
                case "", "#" -> { }
                case "as" -> this.sender = words[1].equals("console") ? console()
                        : player(words[1].equals("op") ? 2 : 0, words.length > 2 ? words[2] : "en_us");
                case "tick" -> {
                    for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                        this.server.tickServer();
                    }
                }
                case "summon" -> summon(words);
                case "entities" -> {
                    for (Entity entity : this.level.getEntities()) {
                        Vec3 pos = entity.m_20182_();
                        BlockPos block = BlockPos.m_274446_(pos);
                        this.out.printf(Locale.ROOT, "%s %.1f %.1f %.1f loaded=%s ticking=%s%n",
                                entity.getClass().getSimpleName(), pos.f_82479_, pos.f_82480_, pos.f_82481_,
                                this.level.m_46749_(block), this.level.m_143340_(block));
                    }
                }
                case "kill" -> this.level.getEntities().forEach(Entity::discard);
                case "simulation" -> this.server.m_6846_().setSimulationDistance(Integer.parseInt(words[1]));
                case "worldborder" -> this.level.m_6857_().setSize(Double.parseDouble(words[1]));
                case "reopen" -> open();
                case "suggest" -> this.out.println("Suggestions: " + String.join(" ", this.dispatcher
                        .getCompletionSuggestions(line.substring(line.indexOf("suggest") + 8).replaceFirst("^/", ""),
                                this.sender).join().getList()));
                default -> this.out.println("Unknown line: " + line);
            }
        } catch (Exception exception) {
            this.out.println("Bad line: " + line + " (" + exception + ")");
        }
    }

    private void command(String input) {
        try {
            this.dispatcher.execute(input, this.sender);
        } catch (CommandSyntaxException exception) {
            this.out.println("Unknown or incomplete command");
        } catch (RuntimeException exception) {
            LogManager.getLogger("minecraft").error("Command failed: {}", input, exception);
            this.out.println("An unexpected error occurred trying to execute that command");
        }
    }

    private void summon(String[] words) throws ReflectiveOperationException {
        Class<?> type = Class.forName(words[1], true, Thread.currentThread().getContextClassLoader());
        Entity entity = (Entity) type.getDeclaredConstructor().newInstance();
        entity.setPos(new Vec3(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
        entity.setDeltaMovement(new Vec3(Double.parseDouble(words[5]), Double.parseDouble(words[6]),
                Double.parseDouble(words[7])));
        this.level.addFreshEntity(entity);
        this.out.println("Summoned " + type.getSimpleName());
    }

    private CommandSourceStack console() {
        return new CommandSourceStack(this::say, SPAWN, this.level, 4, null, this.server);
    }

    private CommandSourceStack player(int permission, String language) {
        this.player.setLanguage(language);
        return new CommandSourceStack(this::say, this.player.m_20182_(), this.level, permission, this.player,
                this.server);
    }

    /** What the sender sees in chat, without colour codes. */
    private void say(String message) {
        this.out.println(message.replaceAll("\u00A7.", ""));
    }

    private void post(Event event) {
        for (Method method : this.subscribers) {
            if (method.getParameterTypes()[0].isInstance(event)) {
                try {
                    method.invoke(null, event);
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Event handler failed: " + method, exception);
                }
            }
        }
    }

    private static String readModId() throws IOException {
        try (var in = StandInServer.class.getClassLoader().getResourceAsStream("META-INF/mods.toml")) {
            Matcher matcher = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"")
                    .matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!matcher.find()) {
                throw new IOException("mods.toml names no modId");
            }
            return matcher.group(1);
        }
    }

    /**
     * Scans the compiled classes beside mods.toml for the @Mod class with this id; its package is the mod's, and
     * a class loader of its own loads it, so each server starts the mod afresh. Constructs the mod, then
     * subscribes the static @SubscribeEvent methods of its FORGE-bus @Mod.EventBusSubscriber classes.
     */
    private void loadMod(String modId) throws Exception {
        ClassLoader parent = StandInServer.class.getClassLoader();
        Path root = Path.of(parent.getResource("META-INF/mods.toml").toURI()).getParent().getParent();
        List<String> names;
        try (Stream<Path> files = Files.walk(root)) {
            names = files.map(root::relativize).map(Path::toString).filter(name -> name.endsWith(".class"))
                    .map(name -> name.substring(0, name.length() - 6).replace('/', '.').replace('\\', '.')).toList();
        }
        String modPackage = null;
        for (String name : names) {
            Mod mod = Class.forName(name, false, parent).getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                modPackage = name.substring(0, name.lastIndexOf('.') + 1);
            }
        }
        if (modPackage == null) {
            throw new IllegalStateException("No @Mod(\"" + modId + "\") class beside mods.toml");
        }
        ClassLoader loader = new ModClassLoader(root.toUri().toURL(), modPackage, parent);
        for (String name : names) {
            if (!name.startsWith(modPackage)) {
                continue;
            }
            Class<?> type = Class.forName(name, false, loader);
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                type.getConstructor().newInstance();
            }
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber == null || !subscriber.modid().equals(modId)
                    || subscriber.bus() != Mod.EventBusSubscriber.Bus.FORGE) {
                continue;
            }
            for (Method method : type.getDeclaredMethods()) {
                if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())
                        && method.getParameterCount() == 1) {
                    method.setAccessible(true);
                    this.subscribers.add(method);
                }
            }
        }
    }

    /** Sends every log line at INFO and above to the console, as the server's log does. */
    private void routeLogs() {
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        LoggerConfig root = context.getConfiguration().getRootLogger();
        for (String name : new ArrayList<>(root.getAppenders().keySet())) {
            root.removeAppender(name);
        }
        AbstractAppender appender = new AbstractAppender("StandInServer", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                StandInServer.this.out.println("[" + event.getLevel() + "] " + event.getMessage().getFormattedMessage());
            }
        };
        appender.start();
        root.addAppender(appender, org.apache.logging.log4j.Level.INFO, null);
        root.setLevel(org.apache.logging.log4j.Level.INFO);
        context.updateLoggers();
    }

    /** Loads the mod's own package itself and hands everything else to the host's loader. */
    private static final class ModClassLoader extends URLClassLoader {
        private final String modPackage;

        ModClassLoader(URL root, String modPackage, ClassLoader parent) {
            super(new URL[]{root}, parent);
            this.modPackage = modPackage;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!name.startsWith(this.modPackage)) {
                return super.loadClass(name, resolve);
            }
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                return loaded != null ? loaded : findClass(name);
            }
        }
    }
}
