/*
 * Handles the teleport-request commands, their menus and player quit events, with a single
 * RequestStore holding every pending request. A request is added when it is sent, then checked
 * against the target's settings on the target's own scheduler before the accept, deny and block
 * prompt is shown. Accepting, denying, cancelling, expiry and quitting each remove requests from
 * the store. An accepted request starts a teleport through the plugin's player listener. Chat
 * messages to other players go through messagePlayer, so they are sent on that player's scheduler
 * even when the caller runs on the async expiry task.
 */
package alnoria.crossplayhomes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

final class TpaCommand implements TabExecutor, Listener {
    private final CrossplayHomes plugin;
    private final RequestStore pendingRequests;

    TpaCommand(CrossplayHomes plugin) {
        this.plugin = plugin;
        // The store reads time from System::nanoTime, which matches the timestamp sendRequest puts
        // on each request; the 60 seconds is replaced at once by reloadExpiry.
        pendingRequests = new RequestStore(System::nanoTime, 60);
        reloadExpiry();
        // Expiry is polled once a second on the async scheduler, so a request can outlive its
        // limit by up to about a second.
        plugin.getServer().getAsyncScheduler().runAtFixedRate(plugin, task -> expireRequests(), 1L, 1L, TimeUnit.SECONDS);
    }

    void reloadExpiry() {
        // Values below 1 are raised to 1, so a configured 0 or -5 gives a 1-second expiry, and a
        // missing key gives 60.
        pendingRequests.setExpirySeconds(Math.max(1, plugin.getConfig().getInt("tpa.expire-seconds", 60)));
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Messages.get(sender, "players-only"));
            return true;
        }

        String targetName = args.length > 0 ? args[0] : null;
        // Dispatch uses the registered command name, not the typed label, so aliases reach the
        // same branch; any name not listed falls to the default toggle.
        switch (command.getName()) {
            case "tpa", "tpahere":
                RequestStore.RequestType requestType = command.getName().equals("tpa")
                        ? RequestStore.RequestType.TO_TARGET
                        : RequestStore.RequestType.HERE;
                if (targetName == null) {
                    sendTpaMenu(player, requestType);
                    return true;
                }
                Player target = findPlayer(targetName);
                // A player the sender cannot see gets the same not-found reply as an absent name,
                // so hidden players are not revealed.
                if (target == null || !player.canSee(target)) {
                    player.sendMessage(Messages.get(player, "tpa.not-found", targetName));
                } else {
                    sendRequest(player, target, requestType);
                }
                return true;
            case "tpaccept", "tpdeny":
                // A name is turned into a UUID even if that player is offline, so a request from
                // someone who has left can still be named; a name that cannot be resolved ends
                // here with "tpa.none".
                UUID requester = targetName == null ? null : resolveUuid(targetName);
                if (targetName != null && requester == null) {
                    player.sendMessage(Messages.get(player, "tpa.none"));
                    return true;
                }
                // With no name, a player FloodgateBridge reports as Bedrock who has more than one
                // pending request gets a list to choose from instead of having one picked for
                // them.
                if (targetName == null && FloodgateBridge.isBedrockPlayer(player)
                        && pendingRequests.requestsFor(player.getUniqueId()).size() > 1) {
                    sendReceivedMenu(player);
                    return true;
                }
                if (command.getName().equals("tpaccept")) {
                    acceptRequest(player, requester, null);
                } else {
                    denyRequest(player, requester, false, null);
                }
                return true;
            case "tpacancel":
                UUID cancelTarget = targetName == null ? null : resolveUuid(targetName);
                // If a name was given but cannot be resolved, the && stops before remove, so
                // nothing is cancelled and "tpa.none-sent" is shown.
                boolean cancelled = (targetName == null || cancelTarget != null)
                        && pendingRequests.remove(player.getUniqueId(), cancelTarget);
                player.sendMessage(Messages.get(player, cancelled ? "tpa.cancelled" : "tpa.none-sent"));
                return true;
            default:
                toggleAcceptance(player);
                return true;
        }
    }

    private Player findPlayer(String name) {
        Player player = plugin.getServer().getPlayerExact(name);
        // An exact name match is preferred; otherwise Bukkit's getPlayer may match the start of a
        // name, so "Ste" can find "Steve" when nobody is named exactly "Ste".
        return player != null ? player : plugin.getServer().getPlayer(name);
    }

    private UUID resolveUuid(String name) {
        Player online = findPlayer(name);
        if (online != null) {
            return online.getUniqueId();
        }
        // Uses only the server's cached profiles, so an unknown name gives null rather than
        // starting a profile lookup.
        OfflinePlayer offline = plugin.getServer().getOfflinePlayerIfCached(name);
        return offline != null ? offline.getUniqueId() : null;
    }

    private void sendTpaMenu(Player player, RequestStore.RequestType type) {
        List<Menu.MenuButton> options = new ArrayList<>();
        // The menu lists, in order, a button for received requests when any are pending, then
        // every other visible online player sorted by lower-cased name, then a button for blocked
        // players when the list is not empty.
        int pending = pendingRequests.requestsFor(player.getUniqueId()).size();
        if (pending > 0) {
            options.add(new Menu.MenuButton(
                    Messages.get(player, "tpa.menu-received", pending),
                    "*",
                    Material.BELL,
                    () -> sendReceivedMenu(player)
            ));
        }

        List<Player> players = new ArrayList<>(plugin.getServer().getOnlinePlayers());
        players.remove(player);
        players.removeIf(other -> !player.canSee(other));
        players.sort(Comparator.comparing(other -> other.getName().toLowerCase(Locale.ROOT)));
        for (Player other : players) {
            UUID uuid = other.getUniqueId();
            String name = other.getName();
            // The button keeps the UUID and looks the player up again when clicked, because the
            // player may have left after the menu was built.
            options.add(new Menu.MenuButton(name, name, Material.PLAYER_HEAD, () -> {
                Player live = plugin.getServer().getPlayer(uuid);
                if (live == null) {
                    player.sendMessage(Messages.get(player, "tpa.not-found", name));
                } else {
                    sendRequest(player, live, type);
                }
            }));
        }

        TpaSettings settings = plugin.getPlayerData().settingsFor(player.getUniqueId());
        int blocked = settings == null ? 0 : settings.blockedPlayers().size();
        if (blocked > 0) {
            options.add(new Menu.MenuButton(
                    Messages.get(player, "tpa.menu-blocked", blocked),
                    "!",
                    Material.BARRIER,
                    () -> showBlockedMenu(player)
            ));
        }
        // This can only be empty when there are no pending requests, no other visible players and
        // no blocked players.
        if (options.isEmpty()) {
            player.sendMessage(Messages.get(player, "tpa.nobody"));
            return;
        }
        MenuUi.forPlayer(plugin, player).showList(player,
                Messages.get(player, type == RequestStore.RequestType.TO_TARGET ? "tpa.menu-title" : "tpa.menu-title-here"),
                "",
                options);
    }

    private void sendReceivedMenu(Player player) {
        List<Menu.MenuButton> options = new ArrayList<>();
        for (RequestStore.Request request : pendingRequests.requestsFor(player.getUniqueId())) {
            Player requesterPlayer = plugin.getServer().getPlayer(request.requester());
            // Requests from offline requesters are left out, so the count in the title counts only
            // online requesters, not everything in the store.
            if (requesterPlayer != null) {
                options.add(new Menu.MenuButton(
                        requesterPlayer.getName(),
                        requesterPlayer.getName(),
                        Material.PLAYER_HEAD,
                        () -> sendIncomingPrompt(player, requesterPlayer.getName(), request)
                ));
            }
        }
        if (options.isEmpty()) {
            player.sendMessage(Messages.get(player, "tpa.none"));
            return;
        }
        MenuUi.forPlayer(plugin, player).showList(player, Messages.get(player, "tpa.menu-received", options.size()), "", options);
    }

    void sendRequest(Player player, Player target, RequestStore.RequestType type) {
        if (player.equals(target)) {
            player.sendMessage(Messages.get(player, "tpa.self"));
            return;
        }

        // add returning false, which the store decides, is reported as a request already sent to
        // this target.
        RequestStore.Request request = new RequestStore.Request(player.getUniqueId(), target.getUniqueId(), type, System.nanoTime());
        if (!pendingRequests.add(request)) {
            player.sendMessage(Messages.get(player, "tpa.already-sent", target.getName()));
            return;
        }
        // The sender is told "sent" before the target's settings are checked, so a blocked sender
        // or one whose target does not accept requests sees "sent" and then "denied".
        player.sendMessage(Messages.get(player, "tpa.sent", target.getName()));

        String requesterName = player.getName();
        // Runs on the target's thread; if the target is gone the request is dropped
        target.getScheduler().run(plugin, task -> {
            TpaSettings targetSettings = plugin.getPlayerData().settingsFor(target.getUniqueId());
            // The prompt is shown only when the target accepts requests and the sender is not
            // blocked; in every other case, including missing settings, the request is taken back
            // and reported to the sender as denied.
            if (targetSettings != null && targetSettings.isAccepting() && !targetSettings.blockedPlayers().contains(request.requester())) {
                sendIncomingPrompt(target, requesterName, request);
                return;
            }
            if (pendingRequests.take(request.target(), request.requester()) != null) {
                messagePlayer(request.requester(), "tpa.denied", target.getName());
            }
        }, () -> pendingRequests.take(request.target(), request.requester()));
    }

    private void sendIncomingPrompt(Player target, String requesterName, RequestStore.Request request) {
        String key = request.type() == RequestStore.RequestType.TO_TARGET ? "tpa.received" : "tpa.received-here";
        String subtitle = Messages.get(target, key, requesterName);
        // Accept and deny pass the exact request this prompt was built for; block passes null, so
        // denyRequest falls back to taking by requester UUID.
        MenuUi.forPlayer(plugin, target).showThreeChoice(target, requesterName, subtitle,
                () -> acceptRequest(target, request.requester(), request),
                () -> denyRequest(target, request.requester(), false, request),
                () -> denyRequest(target, request.requester(), true, null));
    }

    private void acceptRequest(Player acceptor, UUID requesterUuid, RequestStore.Request specific) {
        // A specific request goes through takeExact; otherwise the request is looked up by the
        // acceptor and requester UUID.
        RequestStore.Request request = specific != null
                ? pendingRequests.takeExact(specific)
                : pendingRequests.take(acceptor.getUniqueId(), requesterUuid);
        Player requesterPlayer = request == null ? null : plugin.getServer().getPlayer(request.requester());
        // The request has already been taken out of the store at this point, so an offline
        // requester makes the request disappear, and the acceptor sees "tpa.none".
        if (request == null || requesterPlayer == null) {
            acceptor.sendMessage(Messages.get(acceptor, "tpa.none"));
            return;
        }
        acceptor.sendMessage(Messages.get(acceptor, "tpa.accepted-target", requesterPlayer.getName()));
        messagePlayer(request.requester(), "tpa.accepted", acceptor.getName());

        // For TO_TARGET the requester moves to the acceptor; for HERE the acceptor moves to the
        // requester.
        Player mover = request.type() == RequestStore.RequestType.TO_TARGET ? requesterPlayer : acceptor;
        Player destination = mover == requesterPlayer ? acceptor : requesterPlayer;
        UUID destinationUuid = destination.getUniqueId();
        String destinationName = destination.getName();
        // The destination is passed as a supplier of a future rather than a fixed location, so its
        // position is read through fetchLocation on the destination's own scheduler whenever
        // startTeleport calls it.
        mover.getScheduler().run(plugin, task -> plugin.getPlayerListener().startTeleport(
                mover,
                () -> fetchLocation(destinationUuid),
                Messages.get(mover, "tpa.arrived", destinationName)
        ), null);
    }

    private void denyRequest(Player target, UUID requesterUuid, boolean block, RequestStore.Request specific) {
        RequestStore.Request request = specific != null
                ? pendingRequests.takeExact(specific)
                : pendingRequests.take(target.getUniqueId(), requesterUuid);
        // The save and "blocked" message depend only on blockPlayer reporting true here, whether or
        // not a request was still pending.
        if (block && requesterUuid != null) {
            TpaSettings targetSettings = plugin.getPlayerData().settingsFor(target.getUniqueId());
            if (targetSettings != null && targetSettings.blockPlayer(requesterUuid)) {
                plugin.getPlayerData().save(target.getUniqueId());
                Player requester = plugin.getServer().getPlayer(requesterUuid);
                target.sendMessage(Messages.get(target, "tpa.blocked", requester == null ? requesterUuid.toString() : requester.getName()));
            } else {
                target.sendMessage(Messages.get(target, "data.unavailable"));
            }
        }
        // When blocking with no pending request left, only the block result above is shown.
        if (request == null) {
            if (!block) {
                target.sendMessage(Messages.get(target, "tpa.none"));
            }
            return;
        }
        // On a block the target gets no "denied" line of their own, but the requester is still
        // told the request was denied.
        if (!block) {
            Player requester = plugin.getServer().getPlayer(request.requester());
            target.sendMessage(Messages.get(target, "tpa.denied-target", requester == null ? "?" : requester.getName()));
        }
        messagePlayer(request.requester(), "tpa.denied", target.getName());
    }

    private CompletableFuture<Location> fetchLocation(UUID uuid) {
        Player player = plugin.getServer().getPlayer(uuid);
        CompletableFuture<Location> result = new CompletableFuture<>();
        if (player == null) {
            result.complete(null);
        } else if (player.getScheduler().run(plugin, task -> result.complete(player.isOnline() ? player.getLocation() : null), () -> result.complete(null)) == null) {
            result.complete(null);
        }
        return result;
    }

    private void toggleAcceptance(Player player) {
        TpaSettings settings = plugin.getPlayerData().settingsFor(player.getUniqueId());
        // Read-only settings are refused here, so the flip and save below only run on settings
        // that can be changed.
        if (settings == null || settings.isReadOnly()) {
            player.sendMessage(Messages.get(player, "data.unavailable"));
            return;
        }
        settings.setAccepting(!settings.isAccepting());
        plugin.getPlayerData().save(player.getUniqueId());
        // The reply reads the new value after the flip, so it matches what was just saved.
        player.sendMessage(Messages.get(player, settings.isAccepting() ? "tpa.toggle-on" : "tpa.toggle-off"));
    }

    private void showBlockedMenu(Player player) {
        TpaSettings settings = plugin.getPlayerData().settingsFor(player.getUniqueId());
        // The same read-only check as toggleAcceptance applies, because each button changes the
        // block list.
        if (settings == null || settings.isReadOnly()) {
            player.sendMessage(Messages.get(player, "data.unavailable"));
            return;
        }

        List<Menu.MenuButton> entries = new ArrayList<>();
        for (UUID uuid : settings.blockedPlayers()) {
            OfflinePlayer offline = plugin.getServer().getOfflinePlayer(uuid);
            // A blocked player the server has no name for is shown by their UUID string.
            String name = offline.getName() == null ? uuid.toString() : offline.getName();
            entries.add(new Menu.MenuButton(Messages.get(player, "tpa.unblock", name), name, Material.PLAYER_HEAD, () -> {
                // The list is saved only when unblockPlayer reports a change, but "tpa.unblocked"
                // is sent either way, so clicking a stale button twice still shows the message.
                if (settings.unblockPlayer(uuid)) {
                    plugin.getPlayerData().save(player.getUniqueId());
                }
                player.sendMessage(Messages.get(player, "tpa.unblocked", name));
            }));
        }
        // An empty block list shows no menu and sends no message.
        if (!entries.isEmpty()) {
            MenuUi.forPlayer(plugin, player).showList(player, Messages.get(player, "tpa.blocked-title"), "", entries);
        }
    }

    private void messagePlayer(UUID uuid, String key, Object... args) {
        // The player is looked up now and the message is sent on that player's scheduler; an
        // offline player, or one who leaves before the task runs, gets nothing.
        Player player = plugin.getServer().getPlayer(uuid);
        if (player != null) {
            player.getScheduler().run(plugin, task -> player.sendMessage(Messages.get(player, key, args)), null);
        }
    }

    private void expireRequests() {
        // The store hands each expired request over once, already removed; nobody is told if
        // either side is offline.
        for (RequestStore.Request request : pendingRequests.takeExpired()) {
            // Runs on the async timer, so it only looks up players and leaves the sending to
            // messagePlayer.
            Player source = plugin.getServer().getPlayer(request.requester());
            Player target = plugin.getServer().getPlayer(request.target());
            if (source != null && target != null) {
                messagePlayer(request.requester(), "tpa.expired", target.getName());
                messagePlayer(request.target(), "tpa.expired-target", source.getName());
            }
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Clears the store for the leaving player's UUID, so their requests are not kept for a
        // later join.
        pendingRequests.removeAllFor(event.getPlayer().getUniqueId());
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Only the first argument is completed, and tpatoggle takes no name.
        if (args.length != 1 || command.getName().equals("tpatoggle")) {
            return List.of();
        }
        String prefix = args[0].toLowerCase(Locale.ROOT);
        // A console sender sees every online player, a player only those they can see; the
        // sender's own name is removed, matching is case-insensitive by prefix, and names come
        // back sorted.
        return plugin.getServer().getOnlinePlayers().stream()
                .filter(player -> !(sender instanceof Player senderPlayer) || senderPlayer.canSee(player))
                .map(Player::getName)
                .filter(name -> !name.equals(sender.getName()) && name.toLowerCase(Locale.ROOT).startsWith(prefix))
                .sorted()
                .toList();
    }

}
