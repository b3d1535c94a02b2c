// Stand-in for the Floodgate API (no registry here serves it): knows the Bedrock players and keeps
// the last form sent to each until it is answered.
package org.geysermc.floodgate.api;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.geysermc.cumulus.form.util.FormBuilder;

public final class FloodgateApi {
    private static volatile FloodgateApi instance = new FloodgateApi();

    private final Set<UUID> bedrockPlayers = ConcurrentHashMap.newKeySet();
    private final Map<UUID, FormBuilder<?, ?, ?>> forms = new ConcurrentHashMap<>();

    public static FloodgateApi getInstance() {
        return instance;
    }

    /** A new stand-in server starts with no Bedrock players and no forms. */
    public static void reset() {
        instance = new FloodgateApi();
    }

    public void addBedrockPlayer(UUID id) {
        bedrockPlayers.add(id);
    }

    public boolean isFloodgatePlayer(UUID id) {
        return bedrockPlayers.contains(id);
    }

    public boolean sendForm(UUID id, FormBuilder<?, ?, ?> form) {
        forms.put(id, form);
        OfflinePlayer player = Bukkit.getServer().getOfflinePlayer(id);
        Bukkit.getServer().print("[" + player.getName() + " form] " + form);
        return true;
    }

    /** The form the player has open, which answering closes; null when none is. */
    public FormBuilder<?, ?, ?> takeForm(UUID id) {
        return forms.remove(id);
    }
}
