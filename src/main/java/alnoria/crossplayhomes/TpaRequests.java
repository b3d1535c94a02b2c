/*
 * Keeps at most one Cumulus form per player while a container is open, then shows it a few ticks
 * after that container closes. showOrDefer either sends the form at once or parks it in
 * pendingForms. onClose takes the form out and calls showOrDefer again later, so a player who has
 * opened another container by then is deferred once more. Quitting drops any parked form.
 */
package alnoria.crossplayhomes;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerQuitEvent;
import org.geysermc.cumulus.form.util.FormBuilder;

/**
 * Defers Cumulus forms while the player has a container open and shows them shortly after the container
 * is closed.
 */
final class TpaRequests implements Listener {
    private final CrossplayHomes plugin;
    /**
     * Keyed by player UUID; a second deferral for the same player replaces the first form, which
     * is then never shown.
     */
    private final Map<UUID, FormBuilder<?, ?, ?>> pendingForms = new ConcurrentHashMap<>();

    TpaRequests(CrossplayHomes plugin) {
        this.plugin = plugin;
    }

    /** Returns {@code true} when the form was deferred until the player closes their container. */
    boolean showOrDefer(Player player, FormBuilder<?, ?, ?> form) {
        if (hasOpenContainer(player)) {
            pendingForms.put(player.getUniqueId(), form);
            return true;
        }
        FloodgateBridge.sendForm(player, form);
        return false;
    }

    static boolean hasOpenContainer(Player player) {
        InventoryType type = player.getOpenInventory().getType();
        // The player's own inventory view reports CRAFTING, or CREATIVE in creative mode, so any
        // other type counts as an open container.
        return type != InventoryType.CRAFTING && type != InventoryType.CREATIVE;
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }
        FormBuilder<?, ?, ?> pending = pendingForms.remove(player.getUniqueId());
        if (pending != null) {
            player.getScheduler().runDelayed(plugin, task -> showOrDefer(player, pending), null, 5L);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        pendingForms.remove(event.getPlayer().getUniqueId());
    }
}
