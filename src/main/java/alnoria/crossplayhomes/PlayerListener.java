/*
 * Runs the shared teleport flow. startTeleport checks the cooldown, then either teleports at once
 * or starts a warmup countdown tied to a token from the warmups registry. Move, damage and
 * world-change events cancel a running warmup, and the countdown task stops itself once its token
 * is no longer current. performTeleport resolves the destination, returns to the player's
 * scheduler, records the origin and teleports, and marks the cooldown only when the teleport
 * succeeds.
 */
package alnoria.crossplayhomes;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

final class PlayerListener implements Listener {
    private final CrossplayHomes plugin;
    private final Cooldowns cooldowns = new Cooldowns(System::nanoTime);
    private final TokenRegistry warmups = new TokenRegistry();

    PlayerListener(CrossplayHomes plugin) {
        this.plugin = plugin;
    }

    void startTeleport(Player player, Supplier<CompletableFuture<Location>> destination, String onSuccess) {
        UUID playerId = player.getUniqueId();
        TeleportTimings timings = plugin.getSettings().teleportTimings.apply(player);

        long cooldownLeft = player.hasPermission("crossplayhomes.bypass.cooldown")
                ? 0 : cooldowns.remainingSeconds(playerId, timings.cooldownSeconds());
        if (cooldownLeft > 0) {
            player.sendMessage(Messages.translateFor(player, "teleport.cooldown", cooldownLeft));
            return;
        }

        int warmup = player.hasPermission("crossplayhomes.bypass.warmup") ? 0 : timings.warmupSeconds();
        if (warmup <= 0) {
            performTeleport(player, destination, onSuccess);
            return;
        }

        // The token records the starting block; a null token is treated as another warmup already
        // running for this player.
        Object token = warmups.claim(playerId, blockKey(player.getLocation()));
        if (token == null) {
            player.sendMessage(Messages.translateFor(player, "teleport.already"));
            return;
        }
        player.sendMessage(Messages.translateFor(player, "teleport.warmup", warmup));

        AtomicInteger secondsLeft = new AtomicInteger(warmup);
        // The task first runs after 1 tick, then every 20 ticks. A warmup of 3 shows 3, 2 and 1 at
        // ticks 1, 21 and 41; at tick 61 getAndDecrement returns 0 and the teleport starts, about
        // three seconds in.
        player.getScheduler().runAtFixedRate(plugin, task -> {
            if (!warmups.isCurrent(playerId, token)) {
                task.cancel();
                return;
            }
            int left = secondsLeft.getAndDecrement();
            if (left > 0) {
                player.sendActionBar(LegacyComponentSerializer.legacySection().deserialize(
                        Messages.translateFor(player, "teleport.countdown", left)));
                return;
            }
            task.cancel();
            // Teleports only if this token can still be released, so a warmup that an event
            // cancelled in the meantime does not fire.
            if (warmups.tryRelease(playerId, token)) {
                performTeleport(player, destination, onSuccess);
            }
        }, () -> warmups.release(playerId, token), 1L, 20L);
    }

    private void performTeleport(Player player, Supplier<CompletableFuture<Location>> destination,
            String onSuccess) {
        // The destination future may complete on any thread, so the result is handled on the
        // player's scheduler before the player is touched.
        destination.get().whenComplete((target, failure) -> player.getScheduler().run(plugin, task -> {
            if (target == null || failure != null) {
                player.sendMessage(Messages.translateFor(player, "teleport.unavailable"));
                return;
            }
            // Record the origin on the player's own thread right before teleporting.
            plugin.getSettings().onTeleport.accept(player, player.getLocation());
            player.teleportAsync(target).thenAccept(success -> {
                if (success) {
                    // The cooldown starts only after a successful teleport, so a failed one can be
                    // retried at once.
                    cooldowns.markUsed(player.getUniqueId());
                    if (onSuccess != null) {
                        player.sendMessage(onSuccess);
                    }
                } else {
                    player.sendMessage(Messages.translateFor(player, "teleport.unavailable"));
                }
            });
        }, null));
    }

    /** Packs the block position of a location into a single key. */
    private static long blockKey(Location location) {
        // Only block coordinates go into the key, so turning the head or moving within a block
        // does not change it.
        return Block.getBlockKey(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    private void notifyCancelled(Player player) {
        player.sendMessage(Messages.translateFor(player, "teleport.cancelled"));
    }

    /** Cancels a pending warmup once the player leaves the block it started in. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        // MONITOR with ignoreCancelled reacts only to moves that actually happen; releaseIfStale
        // gets the destination block to compare with the warmup's starting block.
        if (warmups.releaseIfStale(event.getPlayer().getUniqueId(), blockKey(event.getTo()))) {
            notifyCancelled(event.getPlayer());
        }
    }

    /** Cancels a pending warmup when the player takes damage. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player player && warmups.forget(player.getUniqueId())) {
            notifyCancelled(player);
        }
    }

    @EventHandler
    public void onWorld(PlayerChangedWorldEvent event) {
        if (warmups.forget(event.getPlayer().getUniqueId())) {
            notifyCancelled(event.getPlayer());
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Quitting clears both the warmup and the cooldown without a message, so a player who
        // rejoins has no cooldown.
        warmups.removeQuietly(event.getPlayer().getUniqueId());
        cooldowns.clear(event.getPlayer().getUniqueId());
    }
}
