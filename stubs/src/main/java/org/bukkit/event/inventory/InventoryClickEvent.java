// Stand-in for the Paper API (no registry here serves it): only what the plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/** A click on a slot of the open chest (slots of the player's own inventory follow the chest's). */
public class InventoryClickEvent extends Event {
    private final HumanEntity clicker;
    private final Inventory inventory;
    private final int rawSlot;

    public InventoryClickEvent(HumanEntity clicker, Inventory inventory, int rawSlot) {
        this.clicker = clicker;
        this.inventory = inventory;
        this.rawSlot = rawSlot;
    }

    public HumanEntity getWhoClicked() {
        return clicker;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public int getRawSlot() {
        return rawSlot;
    }
}
