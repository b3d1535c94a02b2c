/*
 * Holds the pending teleport requests in the order they were sent. Every method is synchronized, as
 * commands, the expiry task and quits reach the store from different threads. A request counts as
 * expired once expirySeconds have passed since createdNanos on the store's clock; no method but
 * takeExpired ever returns an expired one, and takeExpired removes what it returns, so each expiry
 * is reported once.
 */
package alnoria.crossplayhomes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.LongSupplier;
import java.util.function.Predicate;

final class RequestStore {
    enum RequestType { TO_TARGET, HERE }

    record Request(UUID requester, UUID target, RequestType type, long createdNanos) {
    }

    private final LongSupplier clock;
    private final List<Request> requests = new ArrayList<>();
    private long expiryNanos;

    RequestStore(LongSupplier clock, int expirySeconds) {
        this.clock = clock;
        setExpirySeconds(expirySeconds);
    }

    synchronized void setExpirySeconds(int expirySeconds) {
        expiryNanos = TimeUnit.SECONDS.toNanos(expirySeconds);
    }

    private boolean isLive(Request request) {
        // Compared as a difference, as System.nanoTime requires.
        return clock.getAsLong() - request.createdNanos() < expiryNanos;
    }

    /** The live requests to the target, newest first. */
    synchronized List<Request> requestsFor(UUID target) {
        List<Request> result = new ArrayList<>();
        for (Request request : requests) {
            if (request.target().equals(target) && isLive(request)) {
                result.add(0, request);
            }
        }
        return result;
    }

    /** False when the requester already has a live request to that target. */
    synchronized boolean add(Request request) {
        for (Request other : requests) {
            if (other.requester().equals(request.requester()) && other.target().equals(request.target()) && isLive(other)) {
                return false;
            }
        }
        requests.add(request);
        return true;
    }

    /** Removes and returns the newest live request to the target, from requester unless it is null. */
    synchronized Request take(UUID target, UUID requester) {
        for (Request request : requestsFor(target)) {
            if (requester == null || request.requester().equals(requester)) {
                requests.remove(request);
                return request;
            }
        }
        return null;
    }

    /** Removes and returns that very request while it is live; null once it was taken or expired. */
    synchronized Request takeExact(Request request) {
        return isLive(request) && requests.remove(request) ? request : null;
    }

    /** Takes back the requester's live requests, to target or to everyone when it is null. */
    synchronized boolean remove(UUID requester, UUID target) {
        return !removeMatching(request -> request.requester().equals(requester)
                && (target == null || request.target().equals(target)) && isLive(request)).isEmpty();
    }

    /** Drops every request the player sent or received, expired or not. */
    synchronized void removeAllFor(UUID player) {
        removeMatching(request -> request.requester().equals(player) || request.target().equals(player));
    }

    /** Removes and returns the requests that have expired since the last call. */
    synchronized List<Request> takeExpired() {
        return removeMatching(request -> !isLive(request));
    }

    private List<Request> removeMatching(Predicate<Request> test) {
        List<Request> removed = new ArrayList<>();
        for (Iterator<Request> it = requests.iterator(); it.hasNext(); ) {
            Request request = it.next();
            if (test.test(request)) {
                it.remove();
                removed.add(request);
            }
        }
        return removed;
    }
}
