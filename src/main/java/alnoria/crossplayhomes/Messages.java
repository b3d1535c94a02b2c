/*
 * Every text the plug-in shows or logs, read from messages.yml in the data folder, which is copied
 * from the jar on first start; keys missing from that copy fall back to the jar's text. "{0}",
 * "{1}"... take the arguments in order and "&" colour codes become section-sign codes. There is
 * one language, so the texts for one recipient are the same as those for the console and the log.
 */
package alnoria.crossplayhomes;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

final class Messages {
    private static volatile YamlConfiguration texts = new YamlConfiguration();

    private Messages() {}

    static void load(JavaPlugin plugin) {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        if (!file.isFile()) {
            plugin.saveResource("messages.yml", false);
        }
        YamlConfiguration loaded = YamlConfiguration.loadConfiguration(file);
        loaded.setDefaults(YamlConfiguration.loadConfiguration(
                new InputStreamReader(plugin.getResource("messages.yml"), StandardCharsets.UTF_8)));
        // Replaced as a whole, so a reader on another thread sees either the old or the new texts.
        texts = loaded;
    }

    /** The text of key with its arguments filled in; an unknown key shows as itself. */
    static String format(String key, Object... args) {
        String text = texts.getString(key, key);
        for (int i = 0; i < args.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text.replaceAll("&([0-9a-fk-or])", "§$1");
    }

    static String translate(String key, Object... args) {
        return format(key, args);
    }

    static String formatFor(CommandSender sender, String key, Object... args) {
        return format(key, args);
    }

    static String get(CommandSender sender, String key, Object... args) {
        return format(key, args);
    }

    static String translateFor(Player player, String key, Object... args) {
        return format(key, args);
    }
}
