// Stand-in for the Paper API (no registry here serves it): only what the plug-in calls.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();
}
