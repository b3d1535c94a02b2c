package alnoria.crossplayhomes;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;

/** Where a home is: the world's UUID rather than its name, so renaming a world keeps its homes. */
record SavedLocation(UUID worldId, double x, double y, double z, float yaw, float pitch) {
    static SavedLocation of(Location location) {
        return new SavedLocation(location.getWorld().getUID(), location.getX(), location.getY(), location.getZ(),
                location.getYaw(), location.getPitch());
    }

    /** Null when the section is missing, has no valid world id or lacks a coordinate. */
    static SavedLocation load(ConfigurationSection section) {
        UUID worldId = section == null ? null : parseUuid(section.getString("world"));
        if (worldId == null || !(section.get("x") instanceof Number x) || !(section.get("y") instanceof Number y)
                || !(section.get("z") instanceof Number z)) {
            return null;
        }
        return new SavedLocation(worldId, x.doubleValue(), y.doubleValue(), z.doubleValue(),
                (float) section.getDouble("yaw"), (float) section.getDouble("pitch"));
    }

    /** Null for text that is not a UUID, so one bad entry can be skipped instead of failing a file. */
    static UUID parseUuid(String text) {
        try {
            return text == null ? null : UUID.fromString(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    void saveTo(ConfigurationSection section) {
        section.set("world", worldId.toString());
        section.set("x", x);
        section.set("y", y);
        section.set("z", z);
        section.set("yaw", yaw);
        section.set("pitch", pitch);
    }

    /** Null while the world is not loaded. */
    Location toLocation() {
        World world = Bukkit.getWorld(worldId);
        return world == null ? null : new Location(world, x, y, z, yaw, pitch);
    }
}
