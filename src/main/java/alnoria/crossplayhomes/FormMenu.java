/*
 * Implements the menu interface with Floodgate forms for Bedrock players. Lists become simple
 * forms, confirmations become modal forms, text prompts become custom forms, and TPA prompts
 * become a three-button simple form. Each form is sent on the player's thread after their
 * inventory is closed. Every result handler hops back onto that thread before it runs a caller's
 * action, because the form result is delivered by Floodgate rather than by the player's scheduler.
 */
package alnoria.crossplayhomes;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.geysermc.cumulus.form.CustomForm;
import org.geysermc.cumulus.form.ModalForm;
import org.geysermc.cumulus.form.SimpleForm;
import org.geysermc.cumulus.util.FormImage;

/**
 * Bedrock（Floodgate）プレイヤー向けのフォーム UI。
 */
final class FormMenu implements MenuUi {
    private final CrossplayHomes main;
    private final TpaRequests tpaPrompter;

    FormMenu(CrossplayHomes main, TpaRequests tpaPrompter) {
        this.main = main;
        this.tpaPrompter = tpaPrompter;
    }

    @Override
    public void showList(Player player, String title, String body, List<Menu.MenuButton> buttons) {
        SimpleForm.Builder form = SimpleForm.builder().title(title).content(body);
        for (Menu.MenuButton button : buttons) {
            // A material with no entry in the icon table gives a plain text button.
            String icon = BedrockIcons.iconFor(button.material());
            if (icon == null) {
                form.button(button.label());
            } else {
                form.button(button.label(), FormImage.Type.PATH, icon);
            }
        }
        form.validResultHandler(response -> FloodgateBridge.runOnPlayerThread(main, player,
                () -> {
                    // Buttons were added in list order, so the clicked id is the position in
                    // buttons. A null action means nothing is done.
                    Runnable action = Menu.actionAt(buttons, response.clickedButtonId());
                    if (action != null) {
                        action.run();
                    }
                }));
        FloodgateBridge.sendFormOnPlayerThread(main, player, form);
    }

    @Override
    public void showConfirm(Player player, String message, Runnable onYes, Runnable onNo) {
        FloodgateBridge.sendFormOnPlayerThread(main, player,
                ModalForm.builder().title("CrossplayHomes").content(message)
                        .button1(Messages.formatFor(player, "menu.yes")).button2(Messages.formatFor(player, "menu.no"))
                        .validResultHandler(response -> FloodgateBridge.runOnPlayerThread(
                                main, player, response.clickedFirst() ? onYes : onNo)));
    }

    @Override
    public void showInput(Player player, String title, String label, String defaultValue,
            Consumer<String> onInput) {
        FloodgateBridge.sendFormOnPlayerThread(main, player,
                CustomForm.builder().title(title)
                        .input(label, "", defaultValue == null ? "" : defaultValue)
                        .validResultHandler(response -> {
                            // A null answer becomes "" and surrounding whitespace is stripped, so
                            // a blank entry reaches onInput as an empty string.
                            String value = response.asInput(0) == null ? "" : response.asInput(0).strip();
                            FloodgateBridge.runOnPlayerThread(main, player, () -> onInput.accept(value));
                        }));
    }

    @Override
    public void showThreeChoice(Player player, String senderName, String body,
            Runnable onAccept, Runnable onDeny, Runnable onBlock) {
        // This order must match the button order below: id 0 accepts, 1 denies and 2 blocks.
        List<Runnable> actions = List.of(onAccept, onDeny, onBlock);
        SimpleForm.Builder form = SimpleForm.builder().title(Messages.formatFor(player, "tpa.form-title"))
                .content(body)
                .button(Messages.formatFor(player, "tpa.accept"))
                .button(Messages.formatFor(player, "tpa.deny"))
                .button(Messages.formatFor(player, "tpa.block", senderName))
                .validResultHandler(response -> FloodgateBridge.runOnPlayerThread(main, player,
                        () -> {
                            // An id outside 0 to 2 gives null, so nothing runs.
                            Runnable action = FloodgateBridge.getOrNull(actions, response.clickedButtonId());
                            if (action != null) {
                                action.run();
                            }
                        }));
        // showOrDefer returning true means the form was not shown right away, so the player is
        // told to close their inventory.
        if (tpaPrompter.showOrDefer(player, form)) {
            player.sendMessage(Messages.formatFor(player, "tpa.close-inventory", senderName));
        }
    }
}
