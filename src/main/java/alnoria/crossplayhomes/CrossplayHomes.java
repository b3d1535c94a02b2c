/*
 * Plugin entry point that wires the plugin together and handles the player data lifecycle.
 * onEnable validates the config and fills in missing keys, builds the player store and settings,
 * registers listeners, menus and command executors, loads data for players already online, and
 * schedules a command conflict check and an optional update check. Settings live in a volatile
 * field that applySettings replaces on each reload; the same call also re-registers the paid
 * feature listeners. Player data is loaded at pre-login, or at join if that load did not happen.
 * It is evicted if the player has not come online within 60 seconds, and it is saved for online
 * players on disable.
 */
package alnoria.crossplayhomes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class CrossplayHomes extends JavaPlugin implements Listener {
    // PaidFeatures クラスが同梱されていれば有料版として動作する。
    private final boolean paidEdition = isClassPresent("alnoria.crossplayhomes.PaidFeatures");
    /**
     * Holds the paid feature listeners currently registered, so a reload can unregister exactly
     * those before it adds new ones.
     */
    private final List<Listener> featureListeners = new ArrayList<>();

    /**
     * Volatile because async handlers read it while reloads replace the whole object.
     */
    private volatile PluginSettings settings;

    private PlayerStore playerData;
    private PlayerListener playerListener;
    private HomeMenu chestMenus;
    private FormMenu formMenus;
    private HomeCommands homeCommands;
    private TpaCommand teleportCommands;
    private volatile String updateMessage;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Loaded before validation because ConfigValidator formats its error text through
        // Messages.
        Messages.load(this);

        // YAML の構文が正しい場合のみ、不足しているキーを補って保存する。
        if (ConfigValidator.validateYaml(configFile(), getLogger()::severe)) {
            getConfig().options().copyDefaults(true);
            saveConfig();
        }

        FloodgateBridge.detectFloodgate();
        if (!FloodgateBridge.isFloodgateEnabled()) {
            getLogger().warning(Messages.format("no-floodgate"));
        }

        playerData = new PlayerStore(new File(getDataFolder(), "players"), getLogger());
        playerListener = new PlayerListener(this);

        // Runs before the TPA command exists, so on this first call applySettings skips
        // reloadExpiry. That step only happens on later reloads.
        applySettings();

        getServer().getPluginManager().registerEvents(this, this);
        getServer().getPluginManager().registerEvents(playerListener, this);

        TpaRequests tpaRequests = new TpaRequests(this);
        chestMenus = new HomeMenu(this);
        formMenus = new FormMenu(this, tpaRequests);
        getServer().getPluginManager().registerEvents(tpaRequests, this);
        getServer().getPluginManager().registerEvents(chestMenus, this);

        homeCommands = new HomeCommands(this);
        for (String name : List.of("sethome", "home", "delhome", "homes")) {
            getCommand(name).setExecutor(homeCommands);
            getCommand(name).setTabCompleter(homeCommands);
        }
        teleportCommands = new TpaCommand(this);
        getServer().getPluginManager().registerEvents(teleportCommands, this);
        for (String name : List.of("tpa", "tpahere", "tpaccept", "tpdeny", "tpacancel", "tpatoggle")) {
            getCommand(name).setExecutor(teleportCommands);
            getCommand(name).setTabCompleter(teleportCommands);
        }

        CrossplayHomesCommand pluginCommand = new CrossplayHomesCommand(this);
        getCommand("crossplayhomes").setExecutor(pluginCommand);
        getCommand("crossplayhomes").setTabCompleter(pluginCommand);

        // 起動時点ですでにオンラインのプレイヤーのデータを読み込む。
        for (var online : getServer().getOnlinePlayers()) {
            // Loading goes through the store's executor, so file reads stay off the enabling
            // thread.
            playerData.executor().execute(() -> playerData.load(online.getUniqueId()));
        }

        // Deferred to a scheduled task so that other plugins' commands are present in the command
        // map when it is read.
        getServer().getGlobalRegionScheduler().run(this, task -> checkCommandConflicts());

        String pluginVersion = getPluginMeta().getVersion();
        getLogger().info(Messages.format("enabled", pluginVersion, Messages.format(paidEdition ? "edition-full" : "edition-free")));

        if (getConfig().getBoolean("update-check")) {
            UpdateChecker.checkLatestRelease(pluginVersion, latestRelease -> {
                updateMessage = paidEdition
                        ? Messages.format("update-full", latestRelease.tagName(), pluginVersion)
                        : Messages.format("update-free", latestRelease.tagName(), pluginVersion, latestRelease.url());
                // ログでは § 色コードと "[CrossplayHomes] " プレフィックスを取り除く。
                getLogger().warning(updateMessage.replaceAll("§.", "").replaceFirst("^\\[CrossplayHomes\\] ", ""));
            });
        }
    }

    // 設定を読み込み直し、有料機能のリスナーを登録し直す。
    private void applySettings() {
        // Messages are reloaded first so the settings built below format text from the new files.
        Messages.load(this);

        FileConfiguration config = getConfig();
        settings = PluginSettings.create(
                config.getInt("homes.default-limit", 3),
                new TeleportTimings(config.getInt("teleport.warmup-seconds", 3), config.getInt("teleport.cooldown-seconds", 5)));
        if (teleportCommands != null) {
            teleportCommands.reloadExpiry();
        }

        // Unregistering all old listeners before new ones are created keeps repeated reloads from
        // stacking handlers.
        featureListeners.forEach(HandlerList::unregisterAll);
        featureListeners.clear();
        if (paidEdition) {
            featureListeners.addAll(loadPaidFeatures());
        }
        featureListeners.forEach(feature -> getServer().getPluginManager().registerEvents(feature, this));
    }

    /** config.yml を検証してから再読み込みする。構文エラーがあれば false を返す。 */
    boolean reloadPlugin() {
        // The file is checked before reloadConfig, so on a syntax error the running settings stay
        // in place and the caller gets false.
        if (!ConfigValidator.validateYaml(configFile(), getLogger()::severe)) {
            return false;
        }
        reloadConfig();
        applySettings();
        return true;
    }

    /** このプラグインのコマンド名が他のプラグインに登録されていれば警告する。 */
    private void checkCommandConflicts() {
        List<String> names = new ArrayList<>(CommandConflicts.homeCommandNames);
        if (paidEdition) {
            names.addAll(CommandConflicts.warpCommandNames);
        }
        List<String> conflicts = CommandConflicts.namesNotOwnedBy(
                CommandConflicts.collectCommandOwners(getServer().getCommandMap(), names, getName()), getName());
        if (!conflicts.isEmpty()) {
            getLogger().warning(Messages.format("commands.conflict", String.join(", ", conflicts)));
        }
    }

    private File configFile() {
        return new File(getDataFolder(), "config.yml");
    }

    /** PaidFeatures.create をリフレクションで呼び出し、有料機能のリスナーを得る。 */
    @SuppressWarnings("unchecked")
    private List<Listener> loadPaidFeatures() {
        try {
            return (List<Listener>) Class.forName("alnoria.crossplayhomes.PaidFeatures")
                    .getMethod("create", CrossplayHomes.class)
                    .invoke(null, this);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure, including an exception thrown inside create, becomes an
            // unchecked IllegalStateException that aborts enabling or reloading.
            throw new IllegalStateException(e);
        }
    }

    boolean isPaidEdition() {
        return paidEdition;
    }

    PluginSettings getSettings() {
        return settings;
    }

    PlayerStore getPlayerData() {
        return playerData;
    }

    PlayerListener getPlayerListener() {
        return playerListener;
    }

    HomeMenu getChestMenus() {
        return chestMenus;
    }

    FormMenu getFormMenus() {
        return formMenus;
    }

    @Override
    public void onDisable() {
        // playerData is null if enabling failed before the store was created.
        if (playerData != null) {
            getServer().getOnlinePlayers().forEach(p -> playerData.save(p.getUniqueId()));
            playerData.shutdown();
        }
    }

    @EventHandler
    public void onPreLogin(AsyncPlayerPreLoginEvent event) {
        // Only logins that are still allowed load data, so denied connections leave nothing in
        // memory.
        if (event.getLoginResult() == AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            UUID uuid = event.getUniqueId();
            // This event runs off the main thread, so the load can run directly.
            playerData.load(uuid);
            // 60 秒後もオンラインでなければ、読み込んだデータを破棄する。
            getServer().getAsyncScheduler().runDelayed(this, task -> {
                // The check runs on the async scheduler, and data is dropped only when the player
                // is still not online.
                if (getServer().getPlayer(uuid) == null) {
                    playerData.evict(uuid);
                }
            }, 60, TimeUnit.SECONDS);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        playerData.handleQuit(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        // 事前ログインで読み込めていなければ、ここで読み込む。
        if (playerData.settingsFor(uuid) == null) {
            playerData.executor().execute(() -> playerData.load(uuid));
        }
        // The update message is shown only to players with the admin permission, and only after
        // the async check has set it.
        if (updateMessage != null && event.getPlayer().hasPermission("crossplayhomes.admin")) {
            event.getPlayer().sendMessage(updateMessage);
        }
    }

    private static boolean isClassPresent(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
