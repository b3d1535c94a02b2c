// Stand-in for the Paper API (no registry here serves it): only what the plug-in calls.
package io.papermc.paper.threadedregions.scheduler;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

/** Runs "async" tasks on the stand-in's tick loop too, rounded to whole ticks of 50 ms. */
public final class AsyncScheduler {
    private final Server server;

    public AsyncScheduler(Server server) {
        this.server = server;
    }

    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delay, TimeUnit unit) {
        return server.schedule(null, task, null, ticks(delay, unit), 0);
    }

    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelay, long period,
            TimeUnit unit) {
        return server.schedule(null, task, null, ticks(initialDelay, unit), Math.max(1, ticks(period, unit)));
    }

    private static long ticks(long amount, TimeUnit unit) {
        return unit.toMillis(amount) / 50;
    }
}
