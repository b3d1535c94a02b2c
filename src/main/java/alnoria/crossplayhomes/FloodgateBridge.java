/*
 * Wraps the Floodgate API for detecting Bedrock players and sending Cumulus forms, and moves work
 * onto a player's own scheduler. detectFloodgate must run before isBedrockPlayer gives a true
 * answer, because the flag starts false. All direct API calls sit in the nested FloodgateCalls
 * class.
 */
package alnoria.crossplayhomes;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.geysermc.cumulus.form.util.FormBuilder;
import org.geysermc.floodgate.api.FloodgateApi;

/**
 * Floodgate との橋渡し。Floodgate API の呼び出しは {@code FloodgateCalls} にまとめている。
 */
final class FloodgateBridge {
    private static volatile boolean floodgateEnabled;

    static void detectFloodgate() {
        // Volatile so the flag set at enable is visible to async form and event threads.
        floodgateEnabled = Bukkit.getPluginManager().isPluginEnabled("floodgate");
    }

    static boolean isFloodgateEnabled() {
        return floodgateEnabled;
    }

    static boolean isBedrockPlayer(Player player) {
        // The flag is checked first, so FloodgateCalls is not reached while Floodgate is disabled.
        return floodgateEnabled && FloodgateCalls.isFloodgatePlayer(player);
    }

    /** プレイヤーのスレッドでインベントリを閉じてからフォームを送る。 */
    static void sendFormOnPlayerThread(Plugin plugin, Player player, FormBuilder<?, ?, ?> formBuilder) {
        FloodgateBridge.runOnPlayerThread(plugin, player, () -> {
            player.closeInventory();
            FloodgateCalls.sendFloodgateForm(player, formBuilder);
        });
    }

    /** 現在のスレッドからそのままフォームを送る。 */
    static void sendForm(Player player, FormBuilder<?, ?, ?> formBuilder) {
        FloodgateCalls.sendFloodgateForm(player, formBuilder);
    }

    /** 範囲外の添字なら null を返す。 */
    static <T> T getOrNull(List<T> list, int index) {
        // For a list of size 3, index 3 or -1 gives null instead of an IndexOutOfBoundsException.
        return (index >= 0 && index < list.size()) ? list.get(index) : null;
    }

    /** プレイヤーのスケジューラで処理を実行する。 */
    static void runOnPlayerThread(Plugin plugin, Player player, Runnable action) {
        // Uses the entity scheduler, so the action runs on the thread that owns the player. The
        // retired callback is null.
        player.getScheduler().run(plugin, task -> action.run(), null);
    }

    private static final class FloodgateCalls {
        static boolean isFloodgatePlayer(Player player) {
            return FloodgateApi.getInstance().isFloodgatePlayer(player.getUniqueId());
        }

        static void sendFloodgateForm(Player player, FormBuilder<?, ?, ?> formBuilder) {
            FloodgateApi.getInstance().sendForm(player.getUniqueId(), formBuilder);
        }
    }
}
