// Stand-in for the Paper API (no registry here serves it): only what the plug-in calls.
package io.papermc.paper.plugin.configuration;

public final class PluginMeta {
    private final String version;

    public PluginMeta(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
