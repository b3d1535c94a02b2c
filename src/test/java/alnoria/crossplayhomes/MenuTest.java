/*
 * Checks the player picker and the request prompt as chests for Java players and forms for Bedrock
 * players, where a click or form answer is an index into the shown buttons.
 */
package alnoria.crossplayhomes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The players menu and the request prompt, as chests for Java players and forms for Bedrock players. */
class MenuTest extends ConsoleTest {
    @Test
    void javaPlayersPickFromChestsAndBlockAndUnblock() throws Exception {
        start("teleport:\n  warmup-seconds: 0\n");
        run("join Alice", "join Bob", "join Carl");
        assertShows(run("Alice /tpa", "Alice click 0"),
                "[Alice chest] Teleport to whom?\n  0: Bob (PLAYER_HEAD)\n  1: Carl (PLAYER_HEAD)",
                "[Alice] Request sent to Bob.", "[Bob chest] Teleport request\n  0: Accept (LIME_WOOL)");
        // Raw slot 40 lies past the 9-slot chest, so no button runs and only the echoed input line
        // is printed.
        assertEquals("> Bob click 40\n", run("Bob click 40"));
        assertShows(run("Bob click 0"), "[Bob] You accepted Alice's request.", "[Alice teleported]");

        // Bob's click 2 blocks Carl, which also denies him. Bob's /tpa menu then has a
        // blocked-players button at slot 2, whose list unblocks Carl on click 0.
        assertShows(run("Carl /tpahere Bob", "Bob click 2", "Bob /tpa", "Bob click 2", "Bob click 0"),
                "[Bob] Carl is blocked", "[Carl] Bob denied your request.", "2: Blocked players (1) (BARRIER)",
                "[Bob chest] Blocked players\n  0: Unblock Carl (PLAYER_HEAD)", "[Bob] Carl is no longer blocked.");
    }

    @Test
    void bedrockPlayersGetFormsOnceTheirChestIsClosed() throws Exception {
        start("teleport:\n  warmup-seconds: 0\n");
        // A request that arrives while Carl has a chest open goes to chat, and the form follows
        // once the chest is closed.
        run("join Alice", "join Bob", "join Carl bedrock", "Carl open");
        assertShows(run("Alice /tpa Carl"), "[Carl] Alice sent you a teleport request: close the chest");
        assertShows(run("Carl close", "wait 0.5"), "[Carl form] Teleport request\n  Alice asks to teleport");

        // Both requests are listed newest first, so Bob comes before Alice.
        assertShows(run("Bob /tpa Carl", "Carl /tpaccept"),
                "[Carl form] Received requests (2)\n  [0] Bob <textures/ui/icon_steve>\n  [1] Alice");
        // No button has index 7, so the answer does nothing.
        assertEquals("> Carl form 7\n", run("Carl form 7"));
        assertShows(run("Carl /tpaccept", "Carl form 0"), "[Carl form] Teleport request\n  Bob asks to teleport");
        assertShows(run("Carl form 1"), "[Carl] You denied Bob's request.", "[Bob] Carl denied your request.");
        // No request in this test was accepted, so nothing was teleported.
        assertEquals(-1, printed().indexOf("teleported"));
    }
}
