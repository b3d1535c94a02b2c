/*
 * Holds one player's homes, TPA toggle and blocked-player list. Every accessor is synchronized on
 * the instance, so game and disk threads can share it. Homes are keyed by their lowercased name
 * while each HomeRecord keeps the casing it was saved with, so lookups ignore case. fromYaml
 * builds an instance from a player file and toYaml writes it back in the same layout. A read-only
 * instance marks data whose file could not be parsed.
 */
package alnoria.crossplayhomes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

final class TpaSettings {
    private final Map<String, HomeRecord> homes = new TreeMap<>();
    private final Set<UUID> blockedPlayers = new LinkedHashSet<>();
    private boolean tpaToggledOff;

    /** Set when the backing file could not be parsed at load time. */
    private final boolean readOnly;

    TpaSettings() {
        this(false);
    }

    private TpaSettings(boolean readOnly) {
        this.readOnly = readOnly;
    }

    static TpaSettings createReadOnly() {
        return new TpaSettings(true);
    }

    boolean isReadOnly() {
        return readOnly;
    }

    synchronized List<HomeRecord> listHomes() {
        // Returns a new sorted list, so callers get a snapshot that later changes to the map do
        // not affect.
        List<HomeRecord> result = new ArrayList<>(homes.values());
        result.sort(Comparator.comparing(r -> HomeNames.normalize(r.name())));
        return result;
    }

    synchronized HomeRecord getHome(String name) {
        return homes.get(HomeNames.normalize(name));
    }

    synchronized void putHome(HomeRecord record) {
        homes.put(HomeNames.normalize(record.name()), record);
    }

    synchronized boolean removeHome(String name) {
        return homes.remove(HomeNames.normalize(name)) != null;
    }

    synchronized boolean renameHome(String oldName, String newName) {
        HomeRecord record = homes.get(HomeNames.normalize(oldName));
        // Fails when the old name is missing or the new name belongs to another home. A case-only
        // change such as Base to base maps to the same key, so the record is removed and put back
        // with the new casing.
        if (record == null || homes.containsKey(HomeNames.normalize(newName))
                && !HomeNames.normalize(newName).equals(HomeNames.normalize(oldName))) {
            return false;
        }
        homes.remove(HomeNames.normalize(oldName));
        homes.put(HomeNames.normalize(newName), new HomeRecord(newName, record.location(), record.icon()));
        return true;
    }

    synchronized boolean isAccepting() {
        return !tpaToggledOff;
    }

    synchronized void setAccepting(boolean accepting) {
        this.tpaToggledOff = !accepting;
    }

    synchronized Set<UUID> blockedPlayers() {
        return Set.copyOf(blockedPlayers);
    }

    synchronized boolean blockPlayer(UUID playerId) {
        if (readOnly) {
            return false;
        }
        blockedPlayers.add(playerId);
        return true;
    }

    synchronized boolean unblockPlayer(UUID playerId) {
        return blockedPlayers.remove(playerId);
    }

    synchronized YamlConfiguration toYaml() {
        YamlConfiguration yaml = new YamlConfiguration();
        for (HomeRecord home : homes.values()) {
            // Section keys use the saved casing, so fromYaml reads back the same names.
            ConfigurationSection section = yaml.createSection("homes." + home.name());
            home.location().saveTo(section);
            if (home.icon() != null) {
                section.set("icon", home.icon());
            }
        }
        yaml.set("tpa.toggle", tpaToggledOff);
        yaml.set("tpa.blocked", blockedPlayers.stream().map(UUID::toString).toList());
        return yaml;
    }

    /** @param skipped receives the number of entries that could not be parsed. */
    static TpaSettings fromYaml(YamlConfiguration yaml, int[] skipped) {
        TpaSettings settings = new TpaSettings();
        ConfigurationSection homes = yaml.getConfigurationSection("homes");
        if (homes != null) {
            for (String name : homes.getKeys(false)) {
                SavedLocation location = SavedLocation.load(homes.getConfigurationSection(name));
                // A home is skipped and counted when its location cannot be loaded or its key
                // breaks the name rules. Two valid keys that differ only by case, such as Home and
                // home, both load, but the later one overwrites the earlier without being counted.
                if (location == null || !HomeNames.isValidName(name)) {
                    skipped[0]++;
                    continue;
                }
                settings.putHome(new HomeRecord(name, location, homes.getString(name + ".icon")));
            }
        }
        // A missing toggle reads as false.
        settings.tpaToggledOff = yaml.getBoolean("tpa.toggle");
        for (String value : yaml.getStringList("tpa.blocked")) {
            // Each blocked entry is parsed with SavedLocation.parseUuid; one that yields null
            // is counted in skipped instead of failing the whole file.
            UUID playerId = SavedLocation.parseUuid(value);
            if (playerId == null) {
                skipped[0]++;
                continue;
            }
            settings.blockedPlayers.add(playerId);
        }
        return settings;
    }
}
