// Stand-in for the Paper API (no registry here serves it): only what the plug-in calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

import io.papermc.paper.plugin.configuration.PluginMeta;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private File dataFolder;
    private ConfigurationSection description;
    private Logger logger;
    private FileConfiguration config;

    /** Called by the server between creating the main class and enabling it. */
    public final void init(Server server, File dataFolder, ConfigurationSection description) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.description = description;
        this.logger = server.createLogger(getName());
    }

    public void onEnable() {}

    public void onDisable() {}

    @Override
    public String getName() {
        return description.getString("name");
    }

    public PluginMeta getPluginMeta() {
        return new PluginMeta(description.getString("version"));
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginCommand getCommand(String name) {
        return server.getPluginCommand(name);
    }

    public InputStream getResource(String name) {
        return getClass().getClassLoader().getResourceAsStream(name);
    }

    /**
     * Only the data folder is created, so a name containing a folder fails here; Bukkit makes
     * those folders and warns when the file already exists.
     */
    public void saveResource(String name, boolean replace) {
        File file = new File(dataFolder, name);
        if (file.exists() && !replace) {
            return;
        }
        try (InputStream in = getResource(name)) {
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** Reads config.yml again, with the jar's config.yml as its defaults. */
    public void reloadConfig() {
        // With no config.yml in the jar, InputStreamReader gets null and throws here; Bukkit then
        // simply sets no defaults.
        YamlConfiguration fresh = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        fresh.setDefaults(YamlConfiguration.loadConfiguration(
                new InputStreamReader(getResource("config.yml"), StandardCharsets.UTF_8)));
        config = fresh;
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config.yml", e);
        }
    }
}
