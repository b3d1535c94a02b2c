// Stand-in for the Paper API (no registry here serves it): only what the plug-in calls.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Values by dotted path; nested sections are sections, and the root may fall back to defaults. */
public class ConfigurationSection {
    protected final Map<String, Object> values = new LinkedHashMap<>();
    protected ConfigurationSection defaults;

    public Object get(String path) {
        ConfigurationSection section = this;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1 && section != null; i++) {
            section = section.values.get(keys[i]) instanceof ConfigurationSection child ? child : null;
        }
        Object value = section == null ? null : section.values.get(keys[keys.length - 1]);
        // Only a section whose defaults field is set falls back, and sections made by set or
        // putAll have none; Bukkit's nested sections use the defaults at their own path.
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) {
                values.remove(path);
            } else {
                values.put(path, value);
            }
            return;
        }
        Object child = values.get(path.substring(0, dot));
        if (!(child instanceof ConfigurationSection)) {
            child = new ConfigurationSection();
            values.put(path.substring(0, dot), child);
        }
        ((ConfigurationSection) child).set(path.substring(dot + 1), value);
    }

    public ConfigurationSection createSection(String path) {
        ConfigurationSection section = new ConfigurationSection();
        set(path, section);
        return section;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    /**
     * The deep flag is ignored and only this section's own keys come back; Bukkit with true also
     * lists nested paths such as a.b.
     */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(values.keySet());
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String fallback) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? fallback : value.toString();
    }

    public int getInt(String path, int fallback) {
        return get(path) instanceof Number number ? number.intValue() : fallback;
    }

    public double getDouble(String path) {
        return get(path) instanceof Number number ? number.doubleValue() : 0;
    }

    public boolean getBoolean(String path) {
        return get(path) instanceof Boolean value && value;
    }

    public List<String> getStringList(String path) {
        // Every element becomes text here, maps and lists included; Bukkit keeps only strings,
        // numbers, booleans and characters.
        return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }

    /** Copies in every value of the other section that this one lacks. */
    protected void addMissing(ConfigurationSection other) {
        other.values.forEach((key, value) -> {
            if (value instanceof ConfigurationSection section) {
                if (!(values.get(key) instanceof ConfigurationSection)) {
                    values.put(key, new ConfigurationSection());
                }
                ((ConfigurationSection) values.get(key)).addMissing(section);
            } else {
                values.putIfAbsent(key, value);
            }
        });
    }

    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(key, value instanceof ConfigurationSection s ? s.toMap() : value));
        return map;
    }

    protected void putAll(Map<?, ?> map) {
        map.forEach((key, value) -> {
            if (value instanceof Map<?, ?> child) {
                createSection(String.valueOf(key)).putAll(child);
            } else {
                values.put(String.valueOf(key), value);
            }
        });
    }
}
