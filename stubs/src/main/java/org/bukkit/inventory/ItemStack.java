// Stand-in for the Paper API (no registry here serves it): only what the plug-in calls.
package org.bukkit.inventory;

import java.util.function.Consumer;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material material;
    private final ItemMeta meta = new ItemMeta();

    public ItemStack(Material material) {
        this.material = material;
    }

    /**
     * Always true here, even for AIR, where Paper's editMeta finds no meta and returns false.
     */
    public boolean editMeta(Consumer<? super ItemMeta> editor) {
        editor.accept(meta);
        return true;
    }

    @Override
    public String toString() {
        String name = meta.displayName() == null ? "" : LegacyComponentSerializer.legacySection().serialize(meta.displayName());
        return name + " (" + material + ")";
    }
}
