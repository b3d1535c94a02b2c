package alnoria.crossplayhomes;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** The buttons that every menu, chest or form, is built from. */
final class Menu {
    private Menu() {}

    /** key names the button for code that matches on it; material is its chest item and form icon. */
    record MenuButton(String label, String key, Material material, Runnable action) {
    }

    /** Null for an index that no button has, so a stale or forged answer does nothing. */
    static Runnable actionAt(List<MenuButton> buttons, int index) {
        MenuButton button = FloodgateBridge.getOrNull(buttons, index);
        return button == null ? null : button.action();
    }

    /** Marks a chest as a menu and keeps its buttons, one per slot from slot 0. */
    static final class Holder implements InventoryHolder {
        final List<MenuButton> buttons;
        private Inventory inventory;

        Holder(List<MenuButton> buttons) {
            this.buttons = buttons;
        }

        void setInventory(Inventory inventory) {
            this.inventory = inventory;
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }
}
