// Stand-in for the Paper API (no registry here serves it): only what the plug-in calls.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

/** What a player has open: a chest, or (top inventory null) only their own inventory. */
public final class InventoryView {
    private final Inventory top;

    public InventoryView(Inventory top) {
        this.top = top;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public InventoryType getType() {
        return top == null ? InventoryType.CRAFTING : InventoryType.CHEST;
    }
}
