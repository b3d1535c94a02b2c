// Stand-in for the Paper server (no registry here serves it): loads the plug-in named by plugin.yml,
// keeps its commands, players, worlds and event handlers, and runs scheduled tasks on ticks.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.geysermc.floodgate.api.FloodgateApi;

public final class Server {
    private final File dataFolder;
    private final Consumer<String> out;
    private final PluginManager pluginManager = new PluginManager();
    private final CommandMap commandMap = new CommandMap();
    private final Map<String, PluginCommand> pluginCommands = new HashMap<>();
    private final Map<UUID, Player> online = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<UUID, Player> known = new ConcurrentHashMap<>();
    private final Set<UUID> ops = ConcurrentHashMap.newKeySet();
    private final List<World> worlds = List.of(new World("world"), new World("world_nether"));
    private final List<ScheduledTask> tasks = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[console] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };
    private volatile long currentTick;
    private JavaPlugin plugin;

    /** @param out receives every line the server shows: log, messages, chests and forms. */
    public Server(File dataFolder, boolean floodgate, Consumer<String> out) {
        this.dataFolder = dataFolder;
        this.out = out;
        Bukkit.server = this;
        FloodgateApi.reset();
        if (floodgate) {
            pluginManager.enable("floodgate");
        }
    }

    /** Creates the main class named by plugin.yml, registers its commands and enables it. */
    public void enablePlugin() throws Exception {
        YamlConfiguration description = new YamlConfiguration();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        plugin = (JavaPlugin) Class.forName(description.getString("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, dataFolder, description);
        ConfigurationSection commands = description.getConfigurationSection("commands");
        for (String name : commands.getKeys(false)) {
            PluginCommand command = new PluginCommand(name, plugin, commands.getString(name + ".permission"));
            pluginCommands.put(name, command);
            commandMap.register(command);
        }
        plugin.onEnable();
        pluginManager.enable(plugin.getName());
    }

    public void disablePlugin() {
        plugin.onDisable();
    }

    public void print(String line) {
        out.accept(line.replaceAll("§.", ""));
    }

    public void report(String what, Throwable error) {
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        print("[SEVERE] " + what + ": " + trace);
    }

    /** A logger whose records are printed as "[LEVEL] [name] message". */
    public Logger createLogger(String name) {
        Logger logger = Logger.getLogger(name);
        logger.setUseParentHandlers(false);
        Arrays.stream(logger.getHandlers()).forEach(logger::removeHandler);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage()
                        + (record.getThrown() == null ? "" : ": " + record.getThrown()));
            }

            @Override
            public void flush() {}

            @Override
            public void close() {}
        });
        return logger;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public CommandMap getCommandMap() {
        return commandMap;
    }

    public PluginCommand getPluginCommand(String name) {
        return pluginCommands.get(name);
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public GlobalRegionScheduler getGlobalRegionScheduler() {
        return new GlobalRegionScheduler(this);
    }

    public AsyncScheduler getAsyncScheduler() {
        return new AsyncScheduler(this);
    }

    public World getWorld(UUID id) {
        return worlds.stream().filter(world -> world.getUID().equals(id)).findFirst().orElse(null);
    }

    public World getWorld(String name) {
        return worlds.stream().filter(world -> world.getName().equals(name)).findFirst().orElse(null);
    }

    public List<Player> getOnlinePlayers() {
        synchronized (online) {
            return List.copyOf(online.values());
        }
    }

    public Player getPlayer(UUID id) {
        return online.get(id);
    }

    public Player getPlayerExact(String name) {
        return getOnlinePlayers().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** The exact name, else the online player whose name starts with it and is shortest. */
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        String prefix = name.toLowerCase(Locale.ROOT);
        return exact != null ? exact : getOnlinePlayers().stream()
                .filter(p -> p.getName().toLowerCase(Locale.ROOT).startsWith(prefix))
                .min(Comparator.comparingInt(p -> p.getName().length())).orElse(null);
    }

    /** A player who has joined since the server started, or null. */
    public OfflinePlayer getOfflinePlayerIfCached(String name) {
        return known.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = known.get(id);
        return player != null ? player : new OfflinePlayer() {
            @Override
            public UUID getUniqueId() {
                return id;
            }

            @Override
            public String getName() {
                return null;
            }
        };
    }

    public static UUID idOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public void setOp(String name) {
        ops.add(idOf(name));
    }

    public boolean isOp(UUID id) {
        return ops.contains(id);
    }

    /** Logs a player in where they last stood (at first at the spawn of "world"). */
    public Player join(String name, boolean bedrock) {
        UUID id = idOf(name);
        if (bedrock) {
            FloodgateApi.getInstance().addBedrockPlayer(id);
        }
        // Fires the pre-login event on the calling thread and completes the join whatever the
        // event holds, unlike Paper, which fires AsyncPlayerPreLoginEvent off the main thread and
        // turns away a player whose login is disallowed.
        pluginManager.callEvent(new AsyncPlayerPreLoginEvent(id));
        Player last = known.get(id);
        Player player = new Player(this, name, id,
                last != null ? last.getLocation() : new Location(worlds.get(0), 0.5, 64, 0.5, 0, 0));
        online.put(id, player);
        known.put(id, player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player.getUniqueId());
    }

    /** Runs a typed command; a command behind a permission the sender lacks is refused. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split(" +");
        if (!(commandMap.getCommand(words[0]) instanceof PluginCommand command) || command.getExecutor() == null) {
            sender.sendMessage("Unknown command: /" + words[0]);
        } else if (command.getPermission() != null && !sender.hasPermission(command.getPermission())) {
            sender.sendMessage("§cYou do not have permission to use /" + words[0] + ".");
        } else {
            try {
                command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
            } catch (RuntimeException e) {
                report("Error in /" + words[0], e);
            }
        }
    }

    /** The completions of the last word; "/home " completes an empty word. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        if (commandMap.getCommand(words[0]) instanceof PluginCommand command && command.getTabCompleter() != null
                && (command.getPermission() == null || sender.hasPermission(command.getPermission()))) {
            return command.getTabCompleter().onTabComplete(sender, command, words[0],
                    Arrays.copyOfRange(words, 1, words.length));
        }
        return List.of();
    }

    /** Null when the owner has already left: the task would never run. */
    public ScheduledTask schedule(Player owner, Consumer<ScheduledTask> body, Runnable retired, long delay,
            long period) {
        if (owner != null && !owner.isOnline()) {
            return null;
        }
        // Takes any delay and period, 0 included, as an offset from the current tick, and a period
        // of 0 runs the task once; Paper's entity scheduler rejects a delay or period below one
        // tick with an IllegalArgumentException.
        ScheduledTask task = new ScheduledTask(owner, body, retired, currentTick + delay, period);
        synchronized (tasks) {
            tasks.add(task);
        }
        return task;
    }

    public void tick() {
        currentTick++;
        runDueTasks();
    }

    /** Runs every task due by now, including those that due tasks schedule for now. */
    public void runDueTasks() {
        // Every kind of task, async ones included, runs here one after another on the thread that
        // calls tick, so a test sees their effects as soon as the call returns; Paper runs
        // async-scheduler tasks on separate threads.
        for (ScheduledTask task = nextDue(); task != null; task = nextDue()) {
            if (task.isCancelled()) {
                continue;
            }
            if (task.owner != null && !task.owner.isOnline()) {
                if (task.retired != null) {
                    task.retired.run();
                }
                continue;
            }
            try {
                task.body.accept(task);
            } catch (RuntimeException e) {
                report("Task failed", e);
            }
            if (task.period > 0 && !task.isCancelled()) {
                task.dueTick = currentTick + task.period;
                synchronized (tasks) {
                    tasks.add(task);
                }
            }
        }
    }

    private ScheduledTask nextDue() {
        synchronized (tasks) {
            for (Iterator<ScheduledTask> it = tasks.iterator(); it.hasNext(); ) {
                ScheduledTask task = it.next();
                if (task.dueTick <= currentTick) {
                    it.remove();
                    return task;
                }
            }
            return null;
        }
    }
}
