/*
 * Runs /tpa, /tpahere, /tpaccept, /tpdeny, /tpacancel and /tpatoggle between Alice and Bob through
 * ConsoleTest, and asserts the lines each side sees and where the moved player lands.
 */
package alnoria.crossplayhomes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** Teleport requests between two Java players. */
class TpaTest extends ConsoleTest {
    /**
     * A 1 s warmup with no cooldown means a wait of 1.5 completes each teleport and lets requests
     * follow each other without delay.
     */
    private static final String CONFIG = "teleport:\n  warmup-seconds: 1\n  cooldown-seconds: 0\n";

    private void startWithTwoPlayers(String config) throws Exception {
        start(config);
        // Alice moves off the spot where both joined, so a teleport in either direction shows in
        // the printed coordinates; Bob stays at 0.5 64 0.5.
        run("join Alice", "join Bob", "Alice move 10 64 10");
    }

    @Test
    void acceptedRequestsMoveTheRightPlayer() throws Exception {
        startWithTwoPlayers(CONFIG);
        // With /tpa the sender is moved: Alice lands at Bob's 0.5 64.0 0.5. With /tpahere below,
        // Bob lands at Alice's 10.0 64.0 10.0.
        assertShows(run("Alice /tpa Bob", "Bob /tpaccept", "wait 1.5"),
                "[Bob] You accepted Alice's request.", "[Alice] Bob accepted your request.",
                "[Alice teleported] world 0.5 64.0 0.5", "[Alice] Teleported to Bob.");
        // Alice is now standing with Bob, so she moves back before the reverse request.
        run("Alice move 10 64 10");
        assertShows(run("Alice /tpahere Bob", "Bob /tpaccept", "wait 1.5"),
                "[Bob teleported] world 10.0 64.0 10.0", "[Bob] Teleported to Alice.");
    }

    @Test
    void requestsAreRefusedDeniedAndTakenBack() throws Exception {
        startWithTwoPlayers(CONFIG);
        // The requests to herself, to an offline name and the repeat to Bob are all refused, which
        // leaves only the first request to Bob for /tpdeny.
        assertShows(run("Alice /tpa Alice", "Alice /tpa Zed", "Alice /tpa Bob", "Alice /tpa Bob", "Bob /tpdeny"),
                "[Alice] You cannot send a request to yourself.", "[Alice] No player called Zed is online.",
                "[Alice] You have already sent Bob a request.", "[Bob] You denied Alice's request.",
                "[Alice] Bob denied your request.");
        // Naming a player who received no request cancels nothing, so the request to Bob is still
        // pending for the next /tpacancel.
        assertShows(run("Alice /tpa Bob", "Alice /tpacancel Zed"), "[Alice] You have no request to take back.");
        assertShows(run("Alice /tpacancel", "Alice /tpacancel", "Bob /tpaccept"),
                "[Alice] Request taken back.", "[Alice] You have no request to take back.",
                "[Bob] You have no pending request.");
        // Leaving drops Alice's request, and it stays gone after she rejoins.
        assertShows(run("Alice /tpa Bob", "quit Alice", "join Alice", "Bob /tpaccept"),
                "[Bob] You have no pending request.");
    }

    @Test
    void toggledOffTargetsDenyAndTheChoiceIsKept() throws Exception {
        startWithTwoPlayers(CONFIG);
        // While Bob has requests toggled off, Alice is told only that he denied her request; a
        // second toggle restores delivery.
        assertShows(run("Bob /tpatoggle", "Alice /tpa Bob"),
                "[Bob] You no longer receive teleport requests.", "[Alice] Bob denied your request.");
        assertShows(run("Bob /tpatoggle", "Alice /tpa Bob"),
                "[Bob] You receive teleport requests again.", "[Bob] Alice asks to teleport to you.");
    }

    @Test
    void anUnansweredRequestExpiresOnceForBoth() throws Exception {
        // An expiry of 1 s with a wait of 3 gives the request time to expire; each side's notice
        // must appear exactly once, and nobody may be teleported.
        startWithTwoPlayers(CONFIG + "tpa:\n  expire-seconds: 1\n");
        String out = run("Alice /tpa Bob", "wait 3", "Bob /tpaccept");
        // With limit -1, split keeps trailing empty parts, so the number of parts minus one counts
        // the occurrences: one occurrence gives two parts, and 2 - 1 = 1.
        assertEquals(1, out.split("Your request to Bob expired", -1).length - 1, out);
        assertEquals(1, out.split("The request from Alice expired", -1).length - 1, out);
        assertShows(out, "[Bob] You have no pending request.");
        assertFalse(out.contains("teleported"));
    }
}
