/*
 * Handles sethome, home, delhome and homes. A name that is left out is asked for: sethome asks for
 * one to type, home and delhome show the homes menu, whose pick goes through
 * settings.onFormAction before it acts. Setting a home checks the name rules and the limit; a home
 * of the same name in any letter case is replaced, keeps its icon and does not count against the
 * limit. Changes to read-only data are refused.
 */
package alnoria.crossplayhomes;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

final class HomeCommands implements TabExecutor {
    /** What a homes menu was opened for. */
    enum Kind { TELEPORT, DELETE }

    private final CrossplayHomes plugin;

    HomeCommands(CrossplayHomes plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Messages.get(sender, "players-only"));
            return true;
        }
        String name = args.length > 0 ? args[0] : null;
        switch (command.getName()) {
            case "sethome" -> {
                if (name == null) {
                    MenuUi.forPlayer(plugin, player).showInput(player, Messages.get(player, "home.input-title"),
                            Messages.get(player, "home.input-label"), "home", typed -> setHome(player, typed));
                } else {
                    setHome(player, name);
                }
            }
            case "home" -> {
                if (name == null) {
                    showHomes(player, Kind.TELEPORT);
                } else {
                    teleportHome(player, name);
                }
            }
            case "delhome" -> {
                if (name == null) {
                    showHomes(player, Kind.DELETE);
                } else {
                    confirmDelete(player, name);
                }
            }
            default -> showHomes(player, Kind.TELEPORT);
        }
        return true;
    }

    /** The player's data, or null after telling them it is missing or, when changing, read-only. */
    private TpaSettings homesOf(Player player, boolean changing) {
        TpaSettings homes = plugin.getPlayerData().settingsFor(player.getUniqueId());
        if (homes == null || changing && homes.isReadOnly()) {
            player.sendMessage(Messages.get(player, "data.unavailable"));
            return null;
        }
        return homes;
    }

    private void setHome(Player player, String name) {
        if (!HomeNames.isValidName(name)) {
            player.sendMessage(Messages.get(player, "home.invalid-name", name));
            return;
        }
        TpaSettings homes = homesOf(player, true);
        if (homes == null) {
            return;
        }
        HomeRecord existing = homes.getHome(name);
        int limit = plugin.getSettings().homeLimit.apply(player);
        if (existing == null && homes.listHomes().size() >= limit) {
            player.sendMessage(Messages.get(player, "home.limit", limit));
            return;
        }
        homes.putHome(new HomeRecord(name, SavedLocation.of(player.getLocation()),
                existing == null ? null : existing.icon()));
        plugin.getPlayerData().save(player.getUniqueId());
        player.sendMessage(Messages.get(player, "home.set", name));
    }

    /** The named home, or null after telling the player that there is none. */
    private static HomeRecord findHome(Player player, TpaSettings homes, String name) {
        HomeRecord home = homes == null ? null : homes.getHome(name);
        if (homes != null && home == null) {
            player.sendMessage(Messages.get(player, "home.not-found", name));
        }
        return home;
    }

    private void teleportHome(Player player, String name) {
        HomeRecord home = findHome(player, homesOf(player, false), name);
        if (home != null) {
            // Resolved when the warmup ends, so a world unloaded meanwhile gives teleport.unavailable.
            plugin.getPlayerListener().startTeleport(player,
                    () -> CompletableFuture.completedFuture(home.location().toLocation()),
                    Messages.get(player, "home.arrived", home.name()));
        }
    }

    private void confirmDelete(Player player, String name) {
        TpaSettings homes = homesOf(player, true);
        HomeRecord home = findHome(player, homes, name);
        if (home != null) {
            MenuUi.forPlayer(plugin, player).showConfirm(player, Messages.get(player, "home.delete-confirm", home.name()),
                    () -> {
                        if (homes.removeHome(home.name())) {
                            plugin.getPlayerData().save(player.getUniqueId());
                            player.sendMessage(Messages.get(player, "home.deleted", home.name()));
                        }
                    },
                    () -> {});
        }
    }

    private void showHomes(Player player, Kind kind) {
        TpaSettings homes = homesOf(player, false);
        if (homes == null) {
            return;
        }
        List<HomeRecord> list = homes.listHomes();
        if (list.isEmpty()) {
            player.sendMessage(Messages.get(player, "home.none"));
            return;
        }
        List<Menu.MenuButton> buttons = list.stream().map(home -> new Menu.MenuButton(home.name(), home.name(),
                iconOf(home), () -> {
                    plugin.getSettings().onFormAction.accept(player, kind, home.name());
                    if (kind == Kind.TELEPORT) {
                        teleportHome(player, home.name());
                    } else {
                        confirmDelete(player, home.name());
                    }
                })).toList();
        MenuUi.forPlayer(plugin, player).showList(player,
                Messages.get(player, kind == Kind.TELEPORT ? "home.menu-title" : "home.delete-title"), "", buttons);
    }

    /** The material the home's icon names, else a bed. */
    private static Material iconOf(HomeRecord home) {
        Material icon = home.icon() == null ? null : Material.matchMaterial(home.icon());
        return icon == null ? Material.RED_BED : icon;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length != 1 || !(sender instanceof Player player)
                || !List.of("home", "delhome").contains(command.getName())) {
            return List.of();
        }
        TpaSettings homes = plugin.getPlayerData().settingsFor(player.getUniqueId());
        String prefix = HomeNames.normalize(args[0]);
        return homes == null ? List.of() : homes.listHomes().stream()
                .map(HomeRecord::name)
                .filter(name -> HomeNames.normalize(name).startsWith(prefix))
                .toList();
    }
}
