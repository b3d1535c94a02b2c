/*
 * Holds the settings and swappable handlers that reload replaces. create builds a fixed per-player
 * home limit and teleport timings from config values, along with no-op defaults for the teleport
 * and form action hooks.
 */
package alnoria.crossplayhomes;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * 再読み込みで差し替えられる設定と処理の入れ物。
 */
final class PluginSettings {
    /**
     * Fields are volatile and non-final, so a handler replaced on a live instance is seen by other
     * threads. messenger stays null and debug stays false unless something assigns them.
     */
    volatile Function<Player, Integer> homeLimit;
    volatile Function<Player, TeleportTimings> teleportTimings;
    volatile BiConsumer<Player, Location> onTeleport = (p, from) -> {};
    volatile boolean debug;
    volatile TriConsumer<Player, HomeCommands.Kind, String> onFormAction = (player, kind, name) -> {};
    volatile BiConsumer<Player, String> messenger;
    volatile Consumer<CommandSender> onImport;

    static PluginSettings create(int configLimit, TeleportTimings timings) {
        PluginSettings settings = new PluginSettings();
        // The limit is normalised once here, and the lambdas return the same value for every
        // player.
        int limit = HomeLimits.normalize(configLimit);
        settings.homeLimit = player -> limit;
        settings.teleportTimings = player -> timings;
        settings.onImport = sender -> sender.sendMessage(
                Messages.formatFor(sender, "full-edition-only", "https://shop.example/b/full-edition"));
        return settings;
    }

    /** 3 引数の Consumer。 */
    @FunctionalInterface
    interface TriConsumer<A, B, C> {
        void accept(A a, B b, C c);
    }
}
