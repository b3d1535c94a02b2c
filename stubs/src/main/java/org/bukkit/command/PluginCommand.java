// Stand-in for the Paper API (no registry here serves it): only what the plug-in calls.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command implements PluginIdentifiableCommand {
    private final Plugin plugin;
    private final String permission;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin plugin, String permission) {
        super(name);
        this.plugin = plugin;
        this.permission = permission;
    }

    @Override
    public Plugin getPlugin() {
        return plugin;
    }

    public String getPermission() {
        return permission;
    }

    /**
     * Null here until setExecutor is called, whereas Bukkit starts the executor as the owning
     * plugin.
     */
    public CommandExecutor getExecutor() {
        return executor;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public TabCompleter getTabCompleter() {
        return completer;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }
}
