/*
 * Checks in the background whether the latest published release is newer than the running version.
 * fetchRelease sends one async HTTP request with 10-second connect and request timeouts, pulls the
 * tag and page link out of the JSON with regular expressions, and compares version numbers part by
 * part. The callback runs only for a 200 response whose tag parses and is newer; every other
 * outcome, including network errors, is dropped without a message.
 */
package alnoria.crossplayhomes;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class UpdateChecker {
    /**
     * Captures the tag without a leading "v", so "v1.4.0" yields "1.4.0".
     */
    private static final Pattern TAG_NAME_PATTERN = Pattern.compile("\"tag_name\"\\s*:\\s*\"v?([^\"]+)\"");
    /**
     * Only links containing "/releases/tag/" match, so other html_url fields in the body are
     * skipped.
     */
    private static final Pattern HTML_URL_PATTERN = Pattern.compile("\"html_url\"\\s*:\\s*\"([^\"]+/releases/tag/[^\"]+)\"");

    record ReleaseInfo(String tagName, String url) {
    }

    static void checkLatestRelease(String currentVersion, Consumer<ReleaseInfo> onNewerVersion) {
        fetchRelease("https://api.github.com/repos/example-owner/CrossplayHomes/releases/latest", currentVersion, onNewerVersion);
    }

    static void fetchRelease(String apiUrl, String currentVersion, Consumer<ReleaseInfo> onNewerVersion) {
        HttpRequest request = HttpRequest.newBuilder(URI.create(apiUrl))
                .timeout(Duration.ofSeconds(10))
                .header("Accept", "application/vnd.github+json")
                .header("User-Agent", "CrossplayHomes/" + currentVersion)
                .build();
        HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(10))
                .build()
                .sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenAccept(response -> {
                    ReleaseInfo release = null;
                    if (response.statusCode() == 200) {
                        release = parseRelease(response.body());
                    }
                    if (release != null && isNewer(release.tagName(), currentVersion)) {
                        // The callback runs on the HTTP client's thread, not the server's main
                        // thread.
                        onNewerVersion.accept(release);
                    }
                })
                .exceptionally(exception -> null);
    }

    static ReleaseInfo parseRelease(String body) {
        Matcher nameMatcher = TAG_NAME_PATTERN.matcher(body);
        Matcher urlMatcher = HTML_URL_PATTERN.matcher(body);
        if (!nameMatcher.find()) {
            return null;
        }
        // A missing link still gives a release, with an empty URL; only a missing tag gives null.
        String releaseUrl = urlMatcher.find() ? urlMatcher.group(1) : "";
        return new ReleaseInfo(nameMatcher.group(1), releaseUrl);
    }

    static boolean isNewer(String latest, String current) {
        int[] latestParts = parseVersion(latest);
        int[] currentParts = parseVersion(current);
        // Missing parts count as 0: "1.10" against "1.9.3" compares 1=1, then 10>9, so it is
        // newer, while "1.2" against "1.2.0" is equal and returns false.
        int length = Math.max(latestParts.length, currentParts.length);
        for (int i = 0; i < length; i++) {
            int latestPart = i < latestParts.length ? latestParts[i] : 0;
            int currentPart = i < currentParts.length ? currentParts[i] : 0;
            if (latestPart != currentPart) {
                return latestPart > currentPart;
            }
        }
        return false;
    }

    private static int[] parseVersion(String version) {
        // Anything after the first "-" or "+" is dropped, so "2.0.1-beta" becomes [2,0,1] and
        // counts as equal to "2.0.1"; a part that is not all digits, as in "1.x", becomes 0.
        String core = version.split("[-+]", 2)[0];
        String[] pieces = core.split("\\.");
        int[] parts = new int[pieces.length];
        for (int i = 0; i < pieces.length; i++) {
            parts[i] = pieces[i].matches("\\d+") ? Integer.parseInt(pieces[i]) : 0;
        }
        return parts;
    }
}
