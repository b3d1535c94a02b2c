// Stand-in for the Paper API (no registry here serves it): only what the plug-in calls.
package org.bukkit;

import java.util.Locale;

public enum Material {
    BARRIER, BELL, LIME_WOOL, PLAYER_HEAD, RED_BED, RED_WOOL;

    /** The material of that name, in any letter case, or null. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
