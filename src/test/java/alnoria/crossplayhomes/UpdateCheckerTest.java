/*
 * Points UpdateChecker.fetchRelease at a JDK HttpServer on a free local port that answers with a
 * chosen status and JSON body, and tests isNewer on pairs of version strings.
 */
package alnoria.crossplayhomes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;

/** The release check, against a release API served on this machine. */
class UpdateCheckerTest {
    private static UpdateChecker.ReleaseInfo check(int status, String body) throws Exception {
        // Port 0 lets the OS choose a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/latest", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            CompletableFuture<UpdateChecker.ReleaseInfo> found = new CompletableFuture<>();
            // fetchRelease answers through the callback; completing the future turns that answer
            // into a value the test can wait for.
            UpdateChecker.fetchRelease("http://127.0.0.1:" + server.getAddress().getPort() + "/latest", "1.2.0",
                    found::complete);
            return found.get(2, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            return null;
        } finally {
            // stop(0) shuts the server down at once on every path, timeouts included.
            server.stop(0);
        }
    }

    @Test
    void reportsOnlyANewerRelease() throws Exception {
        // html_url appears twice in the body; the expected ReleaseInfo takes the second,
        // release-page URL and the tag without its leading v.
        String release = "{\"html_url\":\"https://example.org/u\",\"tag_name\":\"v1.3.0\","
                + "\"html_url\":\"https://example.org/r/releases/tag/v1.3.0\"}";
        assertEquals(new UpdateChecker.ReleaseInfo("1.3.0", "https://example.org/r/releases/tag/v1.3.0"),
                check(200, release));
        // replace changes every 1.3.0, in the tag and the URL alike, so the release matches the
        // running 1.2.0 and is not reported.
        assertNull(check(200, release.replace("1.3.0", "1.2.0")));
        assertNull(check(500, release));
    }

    @Test
    void comparesVersionsByNumber() {
        assertTrue(UpdateChecker.isNewer("1.10", "1.9.9"));
        assertFalse(UpdateChecker.isNewer("1.2", "1.2.0"));
        // 1.2 counts as equal to 1.2.0, and 1.3.0-beta+5 is not newer than 1.3.0; parts compare as
        // numbers, so 1.10 beats 1.9.9.
        assertFalse(UpdateChecker.isNewer("1.3.0-beta+5", "1.3.0"));
        assertTrue(UpdateChecker.isNewer("2.0.0", "1.x"));
    }
}
