package alnoria.crossplayhomes;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import standin.Console;

/** Runs the plug-in on the stand-in console, as a user types to it, and keeps what it prints. */
final class Session {
    private final StringBuffer out = new StringBuffer();
    private final Console console;

    /** config is added to "update-check: false", so no test reaches outside this machine. */
    Session(Path folder, String config, boolean floodgate, List<String> takenCommands) throws Exception {
        Files.createDirectories(folder);
        Files.writeString(folder.resolve("config.yml"), "update-check: false\n" + config);
        console = new Console(folder.toFile(), floodgate, takenCommands, line -> out.append(line).append('\n'));
    }

    Session(Path folder, String config) throws Exception {
        this(folder, config, true, List.of());
    }

    /** Runs the lines and returns what they printed. */
    String run(String... lines) throws InterruptedException {
        int start = out.length();
        for (String line : lines) {
            console.run(line);
        }
        return out.substring(start);
    }

    String printed() {
        return out.toString();
    }

    static void assertShows(String output, String... texts) {
        for (String text : texts) {
            assertTrue(output.contains(text), () -> "expected \"" + text + "\" in:\n" + output);
        }
    }
}
