/*
 * Checks the per-player YAML files: data kept across a rejoin, a rejoin that comes before the quit
 * save is written, a file that cannot be parsed and left read-only, and bad entries skipped after
 * a backup.
 */
package alnoria.crossplayhomes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;

/** One YAML file per player: loaded on login, saved on change and quit, and broken files. */
class PlayerDataTest extends ConsoleTest {

    /**
     * The file is named by the id the server gives the player, and its folder is created so a test
     * can write the file before the player joins.
     */
    private Path fileOf(String name) throws Exception {
        Path file = folder.resolve("players/" + Server.idOf(name) + ".yml");
        Files.createDirectories(file.getParent());
        return file;
    }

    @Test
    void homesToggleAndBlocksSurviveARejoin() throws Exception {
        start("");
        // Click 2 on the request prompt blocks Bob. The wait after the quit gives the save time to
        // reach the disk before the rejoin loads it.
        run("join Alice", "join Bob", "Alice /sethome base", "Bob /tpa Alice", "Alice click 2",
                "Alice /tpatoggle", "quit Alice", "wait 0.5", "join Alice");
        String out = run("Alice /homes", "Alice /tpa", "Alice /tpatoggle");
        assertShows(out, "0: base (RED_BED)", "Blocked players (1)", "[Alice] You receive teleport requests again.");
    }

    @Test
    void aRejoinBeforeTheQuitSaveIsWrittenKeepsTheLatestData() throws Exception {
        // The store is used directly, with no server, so the order of disk work can be held.
        PlayerStore store = new PlayerStore(folder.toFile(), Logger.getLogger("test"));
        UUID id = Server.idOf("Alice");
        store.load(id).blockPlayer(Server.idOf("Bob"));
        // The task holds the disk thread until the latch opens, so the quit save stays queued
        // while load runs and must still return the block set in memory.
        CountDownLatch diskBusy = new CountDownLatch(1);
        store.executor().execute(() -> {
            try {
                diskBusy.await();
            } catch (InterruptedException ignored) {
            }
        });
        store.handleQuit(id);
        assertEquals(Set.of(Server.idOf("Bob")), store.load(id).blockedPlayers());
        diskBusy.countDown();
        // Freeing the disk thread first lets shutdown finish the queued save.
        store.shutdown();
    }

    @Test
    void anUnparsableFileGivesReadOnlyDataAndIsLeftAlone() throws Exception {
        // The unclosed bracket makes the YAML unreadable.
        String broken = "homes: [\n  base: {}\n";
        Files.writeString(fileOf("Alice"), broken);
        start("");
        String out = run("join Alice", "Alice /sethome base", "Alice /tpatoggle", "quit Alice", "wait 0.5");
        assertShows(out, "[SEVERE] [CrossplayHomes] Cannot read", "[Alice] Your data could not be loaded");
        assertFalse(out.contains("Home base set"));
        // The file is byte for byte unchanged, so neither the refused changes nor the quit wrote
        // it.
        assertEquals(broken, Files.readString(fileOf("Alice")));
    }

    @Test
    void badEntriesAreSkippedAfterABackup() throws Exception {
        String world = new org.bukkit.World("world").getUID().toString();
        // Two entries are bad: the world "nowhere" is not a UUID, and "nobody" is not a player id.
        String partly = "homes:\n"
                + "  good: {world: " + world + ", x: 1.0, y: 64.0, z: 1.0}\n"
                + "  lost: {world: nowhere, x: 1.0, y: 64.0, z: 1.0}\n"
                + "tpa:\n  blocked: [nobody, " + Server.idOf("Bob") + "]\n";
        Files.writeString(fileOf("Alice"), partly);
        start("");
        String out = run("join Alice", "Alice /homes", "Alice /tpa");
        assertShows(out, "skipped 2 unreadable entries", "0: good (RED_BED)", "Blocked players (1)");
        assertFalse(out.contains("lost"));
        // The backup holds the file as it was before the bad entries were dropped.
        assertEquals(partly, Files.readString(folder.resolve("players/" + Server.idOf("Alice") + ".yml.bak")));
    }
}
