// Stand-in for the Paper API (no registry here serves it): only what the plug-in calls.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class World {
    private final String name;
    private final UUID id;

    public World(String name) {
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public UUID getUID() {
        return id;
    }
}
