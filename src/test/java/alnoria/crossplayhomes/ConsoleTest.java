package alnoria.crossplayhomes;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/** Runs the plug-in on the stand-in console, as a user types to it, and keeps what it prints. */
abstract class ConsoleTest {
    @TempDir
    Path folder;
    private final StringBuffer out = new StringBuffer();
    private Console console;

    /** config is added to "update-check: false", so no test reaches outside this machine. */
    void start(String config, boolean floodgate, List<String> takenCommands) throws Exception {
        Files.createDirectories(folder);
        Files.writeString(folder.resolve("config.yml"), "update-check: false\n" + config);
        console = new Console(folder.toFile(), floodgate, takenCommands, line -> out.append(line).append('\n'));
    }

    void start(String config) throws Exception {
        start(config, true, List.of());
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

    /** Waits for the disk thread, so the folder can be removed. */
    @AfterEach
    void stop() throws Exception {
        if (console != null) {
            console.run("stop");
        }
    }

    static void assertShows(String output, String... texts) {
        for (String text : texts) {
            assertTrue(output.contains(text), () -> "expected \"" + text + "\" in:\n" + output);
        }
    }
}
