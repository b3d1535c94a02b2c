// Stand-in for the Paper API (no registry here serves it): only what the plug-in calls.
package org.bukkit.event.player;

import java.util.UUID;

import org.bukkit.event.Event;

public class AsyncPlayerPreLoginEvent extends Event {
    public enum Result { ALLOWED, KICK_OTHER }

    private final UUID id;
    private Result result = Result.ALLOWED;

    public AsyncPlayerPreLoginEvent(UUID id) {
        this.id = id;
    }

    public UUID getUniqueId() {
        return id;
    }

    public Result getLoginResult() {
        return result;
    }
}
