/*
 * Starts the plug-in through ConsoleTest and checks what it prints and writes to the data folder:
 * startup warnings and default config, admin subcommands by permission, reload with and without a
 * YAML error, and player data saved on stop.
 */
package alnoria.crossplayhomes;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;

/** Enable, disable and /crossplayhomes. */
class PluginTest extends ConsoleTest {
    @Test
    void enableWarnsAndFillsTheConfigAndAdminCommandsAnswerOps() throws Exception {
        // The asserted warnings tie these arguments together: with false the log reports that
        // Floodgate is missing, and the listed name home reappears as a command another plug-in
        // also registers.
        start("", false, List.of("home"));
        assertShows(printed(), "enabled (free edition).", "Floodgate is not installed",
                "Another plug-in also registers these commands: home");
        assertShows(Files.readString(folder.resolve("config.yml")), "update-check: false", "default-limit: 3",
                "expire-seconds: 60");

        // Only Alice is made op, so Bob's identical version command is expected to be refused.
        String out = run("join Alice", "join Bob", "op Alice", "Alice /crossplayhomes version",
                "Bob /crossplayhomes version", "Alice /crossplayhomes import essentials",
                "Alice /crossplayhomes import", "Alice tab /crossplayhomes re");
        assertShows(out, "[Alice] CrossplayHomes", "(free edition)", "[Bob] You do not have permission",
                "[Alice] Importing homes is a feature of the full edition", "[Alice] Usage: /crossplayhomes",
                "[Alice tab] reload");
    }

    @Test
    void reloadAppliesEditsAndKeepsOldSettingsOnYamlError() throws Exception {
        start("homes:\n  default-limit: 1\n");
        Path messages = folder.resolve("messages.yml");
        Files.writeString(messages, Files.readString(messages).replace("You have no homes yet", "Nothing here"));
        // The unclosed flow list makes this YAML invalid, so the reload must keep the limit of 1,
        // and Alice's second /sethome is refused.
        Files.writeString(folder.resolve("config.yml"), "homes: [\n  default-limit: 5\n");
        assertShows(run("console /crossplayhomes reload", "join Alice", "Alice /sethome a", "Alice /sethome b"),
                "[console] config.yml has a YAML error", "[Alice] You already have 1 homes");

        // A valid file now raises the limit to 2, and the messages.yml edit also takes effect, so
        // /homes shows the edited text once both homes are deleted.
        Files.writeString(folder.resolve("config.yml"), "homes:\n  default-limit: 2\n");
        assertShows(run("console /crossplayhomes reload", "Alice /sethome b", "Alice /delhome a",
                "Alice click 0", "Alice /delhome b", "Alice click 0", "Alice /homes"),
                "[console] CrossplayHomes reloaded.", "[Alice] Home b set.", "[Alice] Nothing here");
    }

    @Test
    void stopWaitsUntilOnlinePlayersDataIsWritten() throws Exception {
        start("");
        // stop follows the toggle at once, so toggle: true can only reach the file if shutdown
        // writes the data of players who are still online.
        run("join Alice", "Alice /tpatoggle", "stop");
        assertShows(Files.readString(folder.resolve("players/" + Server.idOf("Alice") + ".yml")), "toggle: true");
    }
}
