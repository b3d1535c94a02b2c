// Stand-in for the Paper API (no registry here serves it): only what the plug-in calls.
package org.bukkit.event;

/** In the order handlers are called. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
