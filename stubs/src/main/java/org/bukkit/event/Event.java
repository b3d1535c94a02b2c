// Stand-in for the Paper API (no registry here serves it): only what the plug-in calls.
package org.bukkit.event;

/** Every stand-in event can be cancelled; the plug-in cancels only those the real API allows. */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
