/*
 * Handles /crossplayhomes with the subcommands reload, version and import, plus their tab
 * completion. Reload and version call back into the main plugin class. Import runs the current
 * settings' onImport handler, which the settings factory sets to a message saying the feature
 * needs the full edition.
 */
package alnoria.crossplayhomes;

import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;

/**
 * {@code /crossplayhomes} コマンド：プラグイン自体を操作する（reload / version / import）。
 */
final class CrossplayHomesCommand implements TabExecutor {
    private final CrossplayHomes main;

    CrossplayHomesCommand(CrossplayHomes main) {
        this.main = main;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Without arguments the subcommand is the empty string, which falls through to the usage
        // message.
        String sub = args.length > 0 ? args[0].toLowerCase(Locale.ROOT) : "";
        // Every branch yields true, so Bukkit never prints its own usage text. Bad input gets the
        // plugin's usage message instead.
        return switch (sub) {
            case "reload" -> {
                sender.sendMessage(Messages.formatFor(sender,
                        main.reloadPlugin() ? "command.reloaded" : "command.reload-failed"));
                yield true;
            }
            case "version" -> {
                sender.sendMessage(Messages.formatFor(
                        sender, "command.version", main.getPluginMeta().getVersion(),
                        Messages.formatFor(sender, main.isPaidEdition() ? "edition-full" : "edition-free")));
                yield true;
            }
            case "import" -> {
                if (args.length > 1 && args[1].equalsIgnoreCase("essentials")) {
                    // The handler is read from the current settings on each call, so one swapped
                    // in by a reload is used without re-registering the command.
                    main.getSettings().onImport.accept(sender);
                } else {
                    sender.sendMessage(Messages.formatFor(sender, "command.usage"));
                }
                yield true;
            }
            default -> {
                sender.sendMessage(Messages.formatFor(sender, "command.usage"));
                yield true;
            }
        };
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1) {
            // Matching is by prefix of the lowercased argument, so "RE" offers "reload" and an
            // empty argument offers all three.
            return List.of("reload", "version", "import").stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase(Locale.ROOT)))
                    .toList();
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("import")) {
            return List.of("essentials");
        }
        return List.of();
    }
}
