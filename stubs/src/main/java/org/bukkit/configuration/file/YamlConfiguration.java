// Stand-in for the Paper API (no registry here serves it): only what the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/** YAML files, parsed and written by SnakeYAML. */
public class YamlConfiguration extends FileConfiguration {
    @Override
    public String saveToString() {
        if (copyDefaults && defaults != null) {
            addMissing(defaults);
        }
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // Only the values are written, so comments in the file are lost on save; Paper's
        // YamlConfiguration keeps them by default.
        return values.isEmpty() ? "" : new Yaml(options).dump(toMap());
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object data;
        try {
            data = new Yaml().load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage());
        }
        if (data != null && !(data instanceof Map)) {
            throw new InvalidConfigurationException("Top level is not a map.");
        }
        values.clear();
        if (data != null) {
            putAll((Map<?, ?>) data);
        }
    }

    /** Reads a file; one that is missing or does not parse gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration yaml = new YamlConfiguration();
        try {
            if (file.isFile()) {
                yaml.load(file);
            }
        } catch (IOException | InvalidConfigurationException e) {
            Logger.getLogger("Server").severe("Cannot load " + file + ": " + e.getMessage());
        }
        return yaml;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration yaml = new YamlConfiguration();
        try (reader) {
            StringWriter text = new StringWriter();
            reader.transferTo(text);
            yaml.loadFromString(text.toString());
        } catch (IOException | InvalidConfigurationException e) {
            Logger.getLogger("Server").severe("Cannot load configuration: " + e.getMessage());
        }
        return yaml;
    }
}
