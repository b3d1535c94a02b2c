/*
 * Maps item materials to Bedrock form button icon paths, read once from the bundled
 * /bedrock-icons.properties resource when the class is first used.
 */
package alnoria.crossplayhomes;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import org.bukkit.Material;

/**
 * Bedrock SimpleForm のボタンに使うアイコンの対応表（{@code /bedrock-icons.properties}）。
 * キーは Material 名、値はアイコンのパス。
 */
final class BedrockIcons {
    /**
     * Loaded during class initialisation. An IOException at that point escapes as
     * UncheckedIOException and makes the class unusable.
     */
    private static final Properties icons = loadIcons();

    private BedrockIcons() {}

    /** 対応するアイコンがなければ null。 */
    static String iconFor(Material material) {
        // A missing resource leaves the table empty, so every material then gets null and the
        // button is shown without an image.
        return material == null ? null : icons.getProperty(material.name());
    }

    private static Properties loadIcons() {
        Properties p = new Properties();
        try (InputStream in = BedrockIcons.class.getResourceAsStream("/bedrock-icons.properties")) {
            if (in != null) {
                p.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return p;
    }
}
