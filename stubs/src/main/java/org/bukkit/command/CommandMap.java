// Stand-in for the Paper API (no registry here serves it): only what the plug-in calls.
package org.bukkit.command;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CommandMap {
    private final Map<String, Command> commands = new ConcurrentHashMap<>();

    /** The first plug-in to register a name keeps it, as on the real server. */
    public void register(Command command) {
        commands.putIfAbsent(command.getName().toLowerCase(Locale.ROOT), command);
    }

    public Command getCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }
}
