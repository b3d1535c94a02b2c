// Stand-in for the Paper API (no registry here serves it): only what the plug-in calls.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, CRAFTING, CREATIVE
}
