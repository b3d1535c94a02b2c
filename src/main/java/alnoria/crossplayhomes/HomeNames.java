/*
 * Checks home names against 1 to 16 ASCII letters, digits, underscores or hyphens, and lowercases
 * them with the root locale so they can serve as case-insensitive keys.
 */
package alnoria.crossplayhomes;

import java.util.Locale;
import java.util.regex.Pattern;

final class HomeNames {
    private static final Pattern NAME_PATTERN = Pattern.compile("[A-Za-z0-9_-]{1,16}");

    static boolean isValidName(String name) {
        return name != null && NAME_PATTERN.matcher(name).matches();
    }

    static String normalize(String name) {
        return name.toLowerCase(Locale.ROOT);
    }
}
