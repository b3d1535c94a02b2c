// Stand-in for the Paper API (no registry here serves it): only what the plug-in calls.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public interface PluginIdentifiableCommand {
    Plugin getPlugin();
}
