// Stand-in console: plays the Paper server's part for the plug-in and reads typed lines, one action each.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.Inventory;
import org.geysermc.cumulus.form.util.FormBuilder;
import org.geysermc.floodgate.api.FloodgateApi;

/**
 * Lines: "join NAME [bedrock]", "quit NAME", "op NAME", "console /COMMAND", "wait SECONDS", "stop", and
 * for an online player "NAME /COMMAND", "NAME move X Y Z", "NAME world WORLD", "NAME damage",
 * "NAME click SLOT", "NAME open" (a chest), "NAME close", "NAME chat TEXT", "NAME form ANSWER",
 * "NAME tab /COMMAND PARTIAL".
 */
public final class Console {
    private final Server server;

    /** @param takenCommands command names another plug-in registered before this one. */
    public Console(File dataFolder, boolean floodgate, List<String> takenCommands, Consumer<String> out)
            throws Exception {
        server = new Server(dataFolder, floodgate, out);
        for (String name : takenCommands) {
            server.getCommandMap().register(new PluginCommand(name, () -> "OtherPlugin", null));
        }
        server.enablePlugin();
        server.runDueTasks();
    }

    /** Arguments: [data folder, default "run"] [--no-floodgate] [--taken NAME,NAME]. */
    public static void main(String[] args) throws Exception {
        File folder = new File("run");
        boolean floodgate = true;
        List<String> taken = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--no-floodgate" -> floodgate = false;
                case "--taken" -> taken.addAll(List.of(args[++i].split(",")));
                default -> folder = new File(args[i]);
            }
        }
        Console console = new Console(folder, floodgate, taken, System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!console.run(line)) {
                return;
            }
        }
        console.run("stop");
    }

    /** Runs one typed line and then the tasks it made due; false once the server has stopped. */
    public boolean run(String line) throws InterruptedException {
        // Trailing blanks stay, as "NAME tab /home " completes an empty word.
        String[] words = line.stripLeading().split(" +", 3);
        if (words[0].isEmpty() || words[0].startsWith("#")) {
            return true;
        }
        server.print("> " + line.strip());
        try {
            switch (words[0]) {
                case "stop" -> {
                    server.disablePlugin();
                    return false;
                }
                case "join" -> server.join(words[1], words.length > 2 && words[2].equals("bedrock"));
                case "op" -> server.setOp(words[1]);
                case "quit" -> act(new String[] {words[1], "quit"});
                case "console" -> server.dispatch(server.getConsoleSender(), line.strip().substring(8));
                case "wait" -> {
                    // Real time, since the plug-in measures cooldowns and expiry with the system clock.
                    for (int i = 0; i < 20 * Double.parseDouble(words[1]); i++) {
                        Thread.sleep(50);
                        server.tick();
                    }
                }
                default -> act(words);
            }
        } catch (RuntimeException e) {
            server.print("(cannot do that: " + e + ")");
        }
        server.runDueTasks();
        return true;
    }

    private void act(String[] words) {
        Player player = server.getPlayerExact(words[0]);
        if (player == null) {
            server.print("(nobody called " + words[0] + " is online)");
            return;
        }
        String verb = words.length > 1 ? words[1] : "";
        String rest = words.length > 2 ? words[2] : "";
        if (verb.startsWith("/")) {
            server.dispatch(player, verb + " " + rest);
            return;
        }
        switch (verb) {
            case "quit" -> server.quit(player);
            case "move" -> {
                String[] xyz = rest.split(" +");
                Location to = new Location(player.getLocation().getWorld(), Double.parseDouble(xyz[0]),
                        Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2]), 0, 0);
                PlayerMoveEvent move = new PlayerMoveEvent(player, to);
                server.getPluginManager().callEvent(move);
                // A cancelled move here only leaves the stored location unchanged, whereas Paper
                // also sends the player back to where they were.
                if (!move.isCancelled()) {
                    player.setLocation(to);
                }
            }
            case "world" -> player.teleportAsync(new Location(server.getWorld(rest), 0.5, 64, 0.5, 0, 0));
            case "damage" -> server.getPluginManager().callEvent(new EntityDamageEvent(player));
            case "click" -> {
                Inventory open = player.getOpenInventory().getTopInventory();
                if (open == null) {
                    server.print("(" + player.getName() + " has no chest open)");
                } else {
                    server.getPluginManager().callEvent(new InventoryClickEvent(player, open, Integer.parseInt(rest)));
                }
            }
            case "open" -> player.openInventory(Bukkit.createInventory(null, 27, Component.text("Chest")));
            case "close" -> player.closeInventory();
            case "chat" -> {
                // This stub fires the chat event on the console's own thread, in the same call as
                // the typed line, whereas Paper fires AsyncPlayerChatEvent for player chat off the
                // main thread.
                AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(player, rest);
                server.getPluginManager().callEvent(chat);
                if (!chat.isCancelled()) {
                    server.print("<" + player.getName() + "> " + rest);
                }
            }
            case "form" -> {
                FormBuilder<?, ?, ?> form = FloodgateApi.getInstance().takeForm(player.getUniqueId());
                if (form == null) {
                    server.print("(" + player.getName() + " has no form open)");
                } else {
                    form.answer(rest);
                }
            }
            case "tab" -> server.print("[" + player.getName() + " tab] " + String.join(", ", server.tabComplete(player, rest)));
            default -> server.print("(unknown action: " + verb + ")");
        }
    }
}
