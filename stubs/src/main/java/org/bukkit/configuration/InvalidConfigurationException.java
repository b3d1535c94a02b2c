// Stand-in for the Paper API (no registry here serves it): only what the plug-in calls.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message) {
        super(message);
    }
}
