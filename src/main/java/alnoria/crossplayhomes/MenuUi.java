/*
 * Picks and drives the menu front-end for a player: forPlayer returns the plugin's form menus for
 * players that FloodgateBridge.isBedrockPlayer reports, and the chest menus for everyone else, so
 * callers build menus once for both kinds of client.
 */
package alnoria.crossplayhomes;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.entity.Player;

interface MenuUi {
    /**
     * The choice is made again on each call, so callers should fetch the implementation right
     * before showing a menu.
     */
    static MenuUi forPlayer(CrossplayHomes plugin, Player player) {
        return FloodgateBridge.isBedrockPlayer(player) ? plugin.getFormMenus() : plugin.getChestMenus();
    }

    void showList(
            Player player,
            String title,
            String body,
            List<Menu.MenuButton> buttons
    );

    void showConfirm(Player player, String message, Runnable onYes, Runnable onNo);

    void showInput(
            Player player,
            String title,
            String body,
            String defaultValue,
            Consumer<String> submit
    );

    void showThreeChoice(Player player, String senderName, String body, Runnable onAccept, Runnable onDeny, Runnable onBlock);
}
