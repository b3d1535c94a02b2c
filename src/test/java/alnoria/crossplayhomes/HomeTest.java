/*
 * Runs the home commands as a player would type them, through the console harness of ConsoleTest,
 * and checks the printed lines with assertShows. Each test starts a fresh server in its own
 * temporary folder, and each step relies on the state left by the lines before it in the same
 * test.
 */
package alnoria.crossplayhomes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;

/** /sethome, /home, /delhome, /homes and the warmup and cooldown of a teleport. */
class HomeTest extends ConsoleTest {
    /**
     * With a limit of 2 homes, a 1 s warmup and a 2 s cooldown, a wait of 1.5 s outlasts the
     * warmup but still falls inside the cooldown.
     */
    private static final String CONFIG = "homes:\n  default-limit: 2\nteleport:\n  warmup-seconds: 1\n  cooldown-seconds: 2\n";

    @Test
    void javaPlayersSetListUseAndDeleteHomes() throws Exception {
        start(CONFIG);
        run("join Alice");
        // A /sethome with no name asks for the name in chat, and the next chat line "a" is taken
        // as the answer, so "<Alice>" never shows as broadcast chat.
        String asked = run("Alice /sethome", "Alice chat a");
        assertShows(asked, "[Alice] New home: Name of the home (type it in chat)", "[Alice] Home a set.");
        assertFalse(asked.contains("<Alice>"));
        // "a" replaces an existing home and "B" is the second home, so "c" hits the limit of 2,
        // while "b" replaces B without counting because case is ignored. Tab completion with an
        // empty prefix lists both homes, and the console is refused.
        assertShows(run("Alice /sethome a", "Alice /sethome B", "Alice /sethome c",
                "Alice /sethome b", "Alice /sethome no.dots", "Alice tab /home ", "Alice /home zz", "console /home a"),
                "[Alice] Home a set.", "[Alice] You already have 2 homes",
                "[Alice] Home b set.", "[Alice] \"no.dots\" is not a valid home name", "[Alice tab] a, b",
                "[Alice] You have no home called zz.", "[console] Only players can use this command.");

        run("Alice move 9 64 9");
        // Home a was set before the move, so the arrival is at 0.5 64.0 0.5 and not at 9 64 9.
        assertShows(run("Alice /home", "Alice click 0", "wait 1.5"), "[Alice chest] Your homes\n  0: a (RED_BED)",
                "[Alice] Teleporting in 1 s", "[Alice action bar] Teleporting in 1...",
                "[Alice teleported] world 0.5 64.0 0.5", "[Alice] Welcome home to a.");

        // Click 1 on the first confirm is No, so b survives; the menu then lists a and b, click 1
        // picks b, and click 0 on the new confirm deletes it.
        assertShows(run("Alice /delhome b", "Alice click 1", "Alice /delhome", "Alice click 1", "Alice click 0"),
                "[Alice chest] Delete home b?\n  0: Yes (LIME_WOOL)\n  1: No (RED_WOOL)", "[Alice] Home b deleted.");
        assertEquals("> Alice /homes\n[Alice chest] Your homes\n  0: a (RED_BED)\n", run("Alice /homes"));
    }

    @Test
    void bedrockPlayersAnswerForms() throws Exception {
        // A zero warmup makes teleports happen at once, with no wait line.
        start("teleport:\n  warmup-seconds: 0\n");
        run("join Carl bedrock");
        // "form " submits empty text, which fails the name rules, and the field shows its default
        // "home".
        assertShows(run("Carl /sethome", "Carl form ", "Carl /sethome", "Carl form hut"),
                "[Carl form] New home\n  [0] Name of the home [home]", "[Carl] \"\" is not a valid home name",
                "[Carl] Home hut set.");
        run("Carl move 5 64 5");
        assertShows(run("Carl /home", "Carl form 0"), "[Carl form] Your homes\n  [0] hut <textures/items/bed_red>",
                "[Carl teleported] world 0.5 64.0 0.5");
        assertShows(run("Carl /delhome hut", "Carl form 0", "Carl /homes"), "[Carl] Home hut deleted.",
                "[Carl] You have no homes yet");
    }

    @Test
    void warmupsCancelOnLeavingTheBlockDamageOrWorldChange() throws Exception {
        start(CONFIG);
        // The move to 20.7 64 20.2 stays in block 20,20, so the warmup goes on and the second
        // /home is refused.
        run("join Alice", "Alice /sethome a", "Alice move 20 64 20");
        assertShows(run("Alice /home a", "Alice move 20.7 64 20.2", "Alice /home a"),
                "[Alice] You are already waiting for a teleport.");
        assertShows(run("Alice move 22 64 20", "wait 1.5"), "[Alice] Teleport cancelled.");
        assertShows(run("Alice /home a", "Alice damage", "Alice /home a", "Alice world world_nether", "wait 1.5"),
                "[Alice] Teleport cancelled.\n> Alice /home a", "[Alice] Teleport cancelled.\n> wait");
        assertFalse(printed().contains("Welcome home"));
    }

    @Test
    void cooldownFollowsOnlyASuccessfulTeleportUnlessBypassed() throws Exception {
        start(CONFIG);
        String world = UUID.randomUUID().toString();
        Path file = folder.resolve("players/" + Server.idOf("Alice") + ".yml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "homes:\n  gone: {world: " + world + ", x: 1.0, y: 64.0, z: 1.0}\n");
        run("join Alice", "Alice /sethome a");

        assertShows(run("Alice /home gone", "wait 1.5", "Alice /home a", "wait 1.5", "Alice /home a"),
                "[Alice] That place cannot be reached now.", "[Alice] Welcome home to a.",
                "[Alice] Wait 2 s before teleporting again.");
        // As an operator Alice teleports again inside the cooldown, and the arrival message
        // appears exactly once.
        run("op Alice");
        assertEquals(1, run("Alice /home a").split("Welcome home", -1).length - 1);
    }
}
