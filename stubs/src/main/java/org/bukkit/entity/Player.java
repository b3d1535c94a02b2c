// Stand-in for the Paper API (no registry here serves it): only what the plug-in calls.
package org.bukkit.entity;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** One session of a player: a rejoin makes a new object, as on the real server. */
public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    private final Server server;
    private final String name;
    private final UUID id;
    private volatile Location location;
    private Inventory openInventory;

    public Player(Server server, String name, UUID id, Location location) {
        this.server = server;
        this.name = name;
        this.id = id;
        this.location = location;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isOnline() {
        return server.getPlayer(id) == this;
    }

    /** Operators hold every permission; nobody else holds any. */
    @Override
    public boolean hasPermission(String permission) {
        return server.isOp(id);
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    public void sendActionBar(Component message) {
        server.print("[" + name + " action bar] " + LegacyComponentSerializer.legacySection().serialize(message));
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Completes at once with true and fires no PlayerTeleportEvent, which on Paper could cancel
     * the move.
     */
    public CompletableFuture<Boolean> teleportAsync(Location target) {
        World from = location.getWorld();
        location = target;
        server.print("[" + name + " teleported] " + target);
        if (from != target.getWorld()) {
            server.getPluginManager().callEvent(new PlayerChangedWorldEvent(this));
        }
        return CompletableFuture.completedFuture(true);
    }

    public boolean canSee(Player other) {
        // Always true here; on Paper a player hidden with hidePlayer cannot be seen.
        return true;
    }

    public EntityScheduler getScheduler() {
        return new EntityScheduler(server, this);
    }

    public InventoryView getOpenInventory() {
        // With nothing open, the top inventory is null here; on Paper it is the player's crafting
        // grid.
        return new InventoryView(openInventory);
    }

    public void openInventory(Inventory inventory) {
        closeInventory();
        openInventory = inventory;
        server.print("[" + name + " chest] " + inventory);
    }

    public void closeInventory() {
        Inventory closing = openInventory;
        if (closing != null) {
            server.getPluginManager().callEvent(new InventoryCloseEvent(this, closing));
            openInventory = null;
        }
    }
}
