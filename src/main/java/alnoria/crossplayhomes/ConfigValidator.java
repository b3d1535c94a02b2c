/*
 * Checks the YAML syntax of a config file before it is loaded or rewritten, and reports the first
 * line of any parser error through a caller-supplied sink.
 */
package alnoria.crossplayhomes;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

final class ConfigValidator {
    /**
     * ファイルの YAML 構文を確認する。ファイルがなければ true。
     * 構文エラーのときはエラーメッセージの 1 行目を onInvalid に渡して false を返す。
     */
    static boolean validateYaml(File file, Consumer<String> onInvalid) {
        // A missing file counts as valid, so startup and reload continue with the defaults.
        if (!file.isFile()) {
            return true;
        }
        try {
            new YamlConfiguration().load(file);
            return true;
        } catch (IOException | InvalidConfigurationException e) {
            // String.valueOf turns a null message into the text "null". Only the first line is
            // kept so the log entry stays on one line.
            String firstLine = String.valueOf(e.getMessage()).lines().findFirst().orElse("");
            onInvalid.accept(Messages.format("config.yaml-error", firstLine));
            return false;
        }
    }
}
