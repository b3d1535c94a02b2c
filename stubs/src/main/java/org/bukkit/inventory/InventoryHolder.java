// Stand-in for the Paper API (no registry here serves it): only what the plug-in calls.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
