// Stand-in for the Paper API (no registry here serves it): only what the plug-in calls.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public class Inventory {
    private final InventoryHolder holder;
    private final Component title;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public int getSize() {
        return items.length;
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    /** The title, then a line for each filled slot. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(LegacyComponentSerializer.legacySection().serialize(title));
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null) {
                text.append("\n  ").append(slot).append(": ").append(items[slot]);
            }
        }
        return text.toString();
    }
}
