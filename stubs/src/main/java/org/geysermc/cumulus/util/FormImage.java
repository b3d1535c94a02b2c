// Stand-in for the Cumulus form API (no registry here serves it): builders whose handler a typed answer calls.
package org.geysermc.cumulus.util;

public final class FormImage {
    public enum Type { PATH, URL }

    private FormImage() {}
}
