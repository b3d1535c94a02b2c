/*
 * Tests RequestStore on its own, with a hand-driven clock and the 60 passed as expiry: expired
 * requests are handed back once, a second request between the same pair is refused, and requests
 * are taken or removed by target and sender.
 */
package alnoria.crossplayhomes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class RequestStoreTest {
    private static final UUID ALICE = UUID.randomUUID();
    private static final UUID BOB = UUID.randomUUID();
    private static final UUID CARL = UUID.randomUUID();

    /**
     * Fake clock in nanoseconds, read by the store through the lambda; tests move it forward
     * directly.
     */
    private long now;
    private final RequestStore store = new RequestStore(() -> now, 60);

    private RequestStore.Request send(UUID from, UUID to) {
        RequestStore.Request request = new RequestStore.Request(from, to, RequestStore.RequestType.TO_TARGET, now);
        assertTrue(store.add(request));
        return request;
    }

    @Test
    void expiredRequestsAreHandedBackOnceAndNeverElsewhere() {
        RequestStore.Request old = send(ALICE, BOB);
        now += TimeUnit.SECONDS.toNanos(30);
        RequestStore.Request young = send(CARL, BOB);
        // After both steps old is 60 s old and young is 30 s old, so with the expiry of 60 only
        // old counts as expired.
        now += TimeUnit.SECONDS.toNanos(30);

        assertEquals(List.of(young), store.requestsFor(BOB));
        assertNull(store.takeExact(old));
        // An expired request is hidden from requestsFor, takeExact and remove, yet takeExpired
        // still returns it exactly once.
        assertFalse(store.remove(ALICE, null));
        assertEquals(List.of(old), store.takeExpired());
        assertEquals(List.of(), store.takeExpired());
        // Once it has been handed back, the same pair may send a request again, even with another
        // type.
        assertTrue(store.add(new RequestStore.Request(ALICE, BOB, RequestStore.RequestType.HERE, now)));
    }

    @Test
    void duplicatesAreRefusedAndTakeFindsTheNewestOrTheNamed() {
        RequestStore.Request fromAlice = send(ALICE, BOB);
        now++;
        RequestStore.Request fromCarl = send(CARL, BOB);
        // This has the same sender and target as fromAlice but type HERE, and it is still refused,
        // so duplicates are judged by the pair and not by the type.
        assertFalse(store.add(new RequestStore.Request(ALICE, BOB, RequestStore.RequestType.HERE, now)));

        assertEquals(fromAlice, store.take(BOB, ALICE));
        // fromAlice has already been taken, so a take that names no sender finds fromCarl, and
        // after that it finds nothing.
        assertEquals(fromCarl, store.take(BOB, null));
        assertNull(store.takeExact(fromAlice));
        assertNull(store.take(BOB, null));
    }

    @Test
    void cancellingWithoutATargetTakesBackEveryRequest() {
        send(ALICE, BOB);
        send(ALICE, CARL);
        send(CARL, ALICE);
        // A null target takes back every request Alice sent, to Bob and to Carl; Carl's request to
        // Alice remains until removeAllFor clears it.
        assertTrue(store.remove(ALICE, null));
        assertEquals(List.of(), store.requestsFor(BOB));
        assertEquals(List.of(), store.requestsFor(CARL));
        store.removeAllFor(ALICE);
        assertEquals(List.of(), store.requestsFor(ALICE));
    }
}
