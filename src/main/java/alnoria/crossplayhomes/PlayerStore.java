/*
 * Caches each player's TpaSettings in memory and stores them as one YAML file per UUID in the data
 * folder. load loads lazily and prefers a preloaded instance over disk. Saves serialize the
 * settings and write them through a single background thread, so writes for the same player land
 * in the order they were queued. A file that fails to parse yields read-only settings that are
 * never saved, so the broken file is left as it is; a file with only some bad entries is first
 * copied to a .bak file. shutdown waits for queued writes before the plugin stops.
 */
package alnoria.crossplayhomes;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Keeps player data in memory and writes it on a dedicated background thread. Every write goes to a
 * temporary file that is then moved into place atomically.
 */
final class PlayerStore {
    private final File dataFolder;
    private final Logger logger;
    private final Map<UUID, TpaSettings> loadedHomes = new ConcurrentHashMap<>();
    private final Map<UUID, TpaSettings> preloadedHomes = new ConcurrentHashMap<>();
    /**
     * A daemon thread, so a stuck write cannot keep the JVM alive; shutdown is what waits for
     * pending saves.
     */
    private final ExecutorService diskExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "CrossplayHomes-disk");
        thread.setDaemon(true);
        return thread;
    });

    PlayerStore(File dataFolder, Logger logger) {
        this.dataFolder = dataFolder;
        this.logger = logger;
    }

    /** An executor that runs submitted work on the plugin's disk thread. */
    Executor executor() {
        return this::runOnDiskThread;
    }

    private void runOnDiskThread(Runnable task) {
        try {
            diskExecutor.execute(task);
        } catch (RejectedExecutionException ignored) {
            // The data thread has been shut down; saves happen inline from here on.
            task.run();
        }
    }

    /** Returns the player's data, loading and caching it if it is not cached yet. */
    TpaSettings load(UUID playerId) {
        return loadedHomes.computeIfAbsent(playerId, id -> {
            // A preloaded entry is used only once: it is removed as it moves into loadedHomes, and
            // later calls get the cached copy.
            TpaSettings preloaded = preloadedHomes.remove(id);
            return preloaded != null ? preloaded : loadFromDisk(id);
        });
    }

    /** Returns already-cached data without reading missing data from disk. */
    TpaSettings settingsFor(UUID playerId) {
        return loadedHomes.get(playerId);
    }

    /** Schedules a save of the player's already-loaded data. */
    void save(UUID playerId) {
        TpaSettings homes = loadedHomes.get(playerId);
        if (homes != null) {
            saveAsync(playerId, homes);
        }
    }

    void saveAsync(UUID playerId, TpaSettings settings) {
        if (settings.isReadOnly()) {
            return;
        }
        // toYaml runs on the disk thread, so the file captures the settings as they are when the
        // task runs, not when it was queued.
        runOnDiskThread(() -> writeAtomically(fileFor(playerId).toPath(), settings.toYaml().saveToString()));
    }

    void evict(UUID playerId) {
        loadedHomes.remove(playerId);
    }

    /** Queues a save of the player's data and drops it from the cache. */
    void handleQuit(UUID playerId) {
        save(playerId);
        // Until the queued save has written the file, a rejoin takes the settings back from
        // preloadedHomes instead of reading the old file.
        TpaSettings settings = loadedHomes.get(playerId);
        if (settings != null) {
            preloadedHomes.put(playerId, settings);
            runOnDiskThread(() -> preloadedHomes.remove(playerId, settings));
        }
        // Removing right after queueing does not lose the save, because the queued task already
        // holds the settings object.
        loadedHomes.remove(playerId);
    }

    void shutdown() {
        diskExecutor.shutdown();
        try {
            // Waits up to 10 seconds for queued writes; saves requested after shutdown run inline
            // through runOnDiskThread.
            if (!diskExecutor.awaitTermination(10, TimeUnit.SECONDS)) {
                logger.severe(Messages.translate("data.flush-timeout"));
            }
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }

    private File fileFor(UUID playerId) {
        return new File(dataFolder, playerId + ".yml");
    }

    private TpaSettings loadFromDisk(UUID playerId) {
        File file = fileFor(playerId);
        if (!file.isFile()) {
            // A missing file means a new player and gives writable empty settings, unlike a parse
            // failure.
            return new TpaSettings();
        }

        YamlConfiguration yaml = new YamlConfiguration();
        try {
            yaml.load(file);
            int[] skipped = new int[1];
            TpaSettings settings = TpaSettings.fromYaml(yaml, skipped);
            backupSkipped(file, skipped[0], logger);
            return settings;
        } catch (IOException | InvalidConfigurationException e) {
            // Only the first line of the exception message is logged; a null message prints as
            // null.
            logger.severe(Messages.translate("data.broken", file.getPath(), String.valueOf(e.getMessage()).lines().findFirst().orElse("")));
            return TpaSettings.createReadOnly();
        }
    }

    /** Preserves an unmodified copy of a file containing unreadable entries before anything rewrites it. */
    static void backupSkipped(File file, int skipped, Logger logger) {
        if (skipped == 0) {
            return;
        }
        File backup = new File(file.getPath() + ".bak");
        try {
            // REPLACE_EXISTING means each load with skipped entries overwrites the previous .bak
            // with the file as it is now.
            Files.copy(file.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
            logger.warning(Messages.translate("data.skipped", file.getPath(), skipped, backup.getName()));
        } catch (IOException e) {
            logger.log(Level.WARNING, "Could not copy " + file, e);
        }
    }

    static void writeAtomically(Path path, String contents) {
        try {
            Files.createDirectories(path.getParent());
            // Because the contents go to a sibling .tmp file that is then moved over the target, a
            // reader sees either the old or the new contents, never a partial file. If the file
            // system cannot move atomically, Files.move throws and the save is only logged.
            Path temp = path.resolveSibling(path.getFileName() + ".tmp");
            Files.writeString(temp, contents, StandardCharsets.UTF_8);
            Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            Logger.getLogger("CrossplayHomes").log(Level.SEVERE, "Could not write " + path, e);
        }
    }
}
