/*
 * The Java players' side of MenuUi. Every menu is a chest whose holder keeps the buttons, one per
 * slot from slot 0; a click in it is always cancelled, so no item ever moves, and a click on a
 * button closes the chest and runs the button's action. Text that a chest cannot show goes to chat.
 * An input is asked for in chat, and the player's next chat line is taken as the answer instead of
 * being broadcast.
 */
package alnoria.crossplayhomes;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

final class HomeMenu implements MenuUi, Listener {
    private final CrossplayHomes plugin;
    /** The callback waiting for each player's next chat line. */
    private final Map<UUID, Consumer<String>> pendingInputs = new ConcurrentHashMap<>();

    HomeMenu(CrossplayHomes plugin) {
        this.plugin = plugin;
    }

    @Override
    public void showList(Player player, String title, String body, List<Menu.MenuButton> buttons) {
        if (!body.isEmpty()) {
            player.sendMessage(body);
        }
        Menu.Holder holder = new Menu.Holder(buttons);
        // A chest holds at most 54 slots, in rows of 9.
        int size = Math.min(54, Math.max(9, (buttons.size() + 8) / 9 * 9));
        Inventory chest = Bukkit.createInventory(holder, size, LegacyComponentSerializer.legacySection().deserialize(title));
        holder.setInventory(chest);
        for (int slot = 0; slot < Math.min(size, buttons.size()); slot++) {
            Menu.MenuButton button = buttons.get(slot);
            ItemStack item = new ItemStack(button.material());
            item.editMeta(meta -> meta.displayName(LegacyComponentSerializer.legacySection().deserialize(button.label())));
            chest.setItem(slot, item);
        }
        player.openInventory(chest);
    }

    @Override
    public void showConfirm(Player player, String message, Runnable onYes, Runnable onNo) {
        showList(player, message, "", List.of(
                new Menu.MenuButton(Messages.formatFor(player, "menu.yes"), "yes", Material.LIME_WOOL, onYes),
                new Menu.MenuButton(Messages.formatFor(player, "menu.no"), "no", Material.RED_WOOL, onNo)));
    }

    @Override
    public void showInput(Player player, String title, String body, String defaultValue, Consumer<String> submit) {
        // Chat has no field to prefill, so the default value is only for forms.
        pendingInputs.put(player.getUniqueId(), submit);
        player.sendMessage(Messages.formatFor(player, "menu.input", title, body));
    }

    @Override
    public void showThreeChoice(Player player, String senderName, String body, Runnable onAccept, Runnable onDeny,
            Runnable onBlock) {
        // The same buttons, in the same order, as the Bedrock form.
        showList(player, Messages.formatFor(player, "tpa.form-title"), body, List.of(
                new Menu.MenuButton(Messages.formatFor(player, "tpa.accept"), "accept", Material.LIME_WOOL, onAccept),
                new Menu.MenuButton(Messages.formatFor(player, "tpa.deny"), "deny", Material.RED_WOOL, onDeny),
                new Menu.MenuButton(Messages.formatFor(player, "tpa.block", senderName), "block", Material.BARRIER, onBlock)));
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof Menu.Holder holder)
                || !(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        event.setCancelled(true);
        // Slots past the chest belong to the player's own inventory; actionAt gives null for them.
        Runnable action = Menu.actionAt(holder.buttons, event.getRawSlot());
        if (action != null) {
            player.closeInventory();
            action.run();
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent event) {
        Consumer<String> submit = pendingInputs.remove(event.getPlayer().getUniqueId());
        if (submit != null) {
            event.setCancelled(true);
            // Chat arrives off the player's thread; the answer is handled on it.
            String answer = event.getMessage().strip();
            FloodgateBridge.runOnPlayerThread(plugin, event.getPlayer(), () -> submit.accept(answer));
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        pendingInputs.remove(event.getPlayer().getUniqueId());
    }
}

