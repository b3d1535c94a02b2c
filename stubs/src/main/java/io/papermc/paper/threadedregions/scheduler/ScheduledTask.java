// Stand-in for the Paper API (no registry here serves it): only what the plug-in calls.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.entity.Player;

/** A task on the stand-in server's tick loop; owner is the player an entity task follows, or null. */
public final class ScheduledTask {
    public final Player owner;
    public final Consumer<ScheduledTask> body;
    public final Runnable retired;
    public final long period;
    public long dueTick;
    private volatile boolean cancelled;

    public ScheduledTask(Player owner, Consumer<ScheduledTask> body, Runnable retired, long dueTick, long period) {
        this.owner = owner;
        this.body = body;
        this.retired = retired;
        this.dueTick = dueTick;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
