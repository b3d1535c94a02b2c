/*
 * Finds out which plugin owns each of this plugin's command names, so that names taken by another
 * plugin can be reported. collectCommandOwners builds a name-to-owner map from the server command
 * map, and namesNotOwnedBy filters that map down to the names whose owner differs from this
 * plugin.
 */
package alnoria.crossplayhomes;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.PluginIdentifiableCommand;

/**
 * このプラグインのコマンド名が、どのプラグインに登録されているかを調べる。
 */
final class CommandConflicts {
    /** 無料版・有料版の両方で登録するコマンド。 */
    static final List<String> homeCommandNames = List.of(
            "sethome", "home", "delhome", "homes",
            "tpa", "tpahere", "tpaccept", "tpdeny", "tpacancel", "tpatoggle");

    /** 有料版のみで登録するコマンド。 */
    static final List<String> warpCommandNames = List.of(
            "warp", "warps", "setwarp", "delwarp", "back");

    private CommandConflicts() {}

    /** 所有者が ownPluginName 以外のコマンド名を、名前順で返す。 */
    static List<String> namesNotOwnedBy(Map<String, String> namesToOwners, String ownPluginName) {
        // ownPluginName is compared with the owner names collected below; because of the TreeMap,
        // names come back in alphabetical order anyway.
        return namesToOwners.entrySet().stream()
                .filter(e -> !e.getValue().equals(ownPluginName))
                .map(Map.Entry::getKey)
                .sorted()
                .toList();
    }

    /**
     * コマンド名から所有プラグイン名への対応表を作る。
     * このパッケージのコマンドクラスは ownPluginName の所有とみなす。
     */
    static Map<String, String> collectCommandOwners(CommandMap commandMap, List<String> commandNames, String ownPluginName) {
        // A TreeMap keeps the keys sorted by command name.
        Map<String, String> owners = new TreeMap<>();
        for (String name : commandNames) {
            Command command = commandMap.getCommand(name);
            // Commands that expose their plugin are credited to that plugin's name as reported.
            if (command instanceof PluginIdentifiableCommand identifiable) {
                owners.put(name, identifiable.getPlugin().getName());
            } else if (command != null && command.getClass().getName()
                    .startsWith(CommandConflicts.class.getPackageName())) {
                owners.put(name, ownPluginName);
            }
        }
        return owners;
    }
}
