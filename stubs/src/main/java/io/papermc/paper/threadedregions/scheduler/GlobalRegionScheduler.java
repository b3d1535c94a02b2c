// Stand-in for the Paper API (no registry here serves it): only what the plug-in calls.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public final class GlobalRegionScheduler {
    private final Server server;

    public GlobalRegionScheduler(Server server) {
        this.server = server;
    }

    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task) {
        return server.schedule(null, task, null, 0, 0);
    }
}
