// Stand-in for the Paper API (no registry here serves it): only what the plug-in calls.
package org.bukkit.inventory.meta;

import net.kyori.adventure.text.Component;

public class ItemMeta {
    private Component displayName;

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component name) {
        displayName = name;
    }
}
