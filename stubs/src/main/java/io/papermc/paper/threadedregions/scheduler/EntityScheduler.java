// Stand-in for the Paper API (no registry here serves it): only what the plug-in calls.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** Tasks that follow a player: once the player has left, the retired callback runs instead. */
public final class EntityScheduler {
    private final Server server;
    private final Player player;

    public EntityScheduler(Server server, Player player) {
        this.server = server;
        this.player = player;
    }

    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        return server.schedule(player, task, retired, 0, 0);
    }

    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks) {
        return server.schedule(player, task, retired, delayTicks, 0);
    }

    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired,
            long initialDelayTicks, long periodTicks) {
        return server.schedule(player, task, retired, initialDelayTicks, periodTicks);
    }
}
