package com.norderix.chatformatter;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.class_332;
import net.minecraft.class_437;
import standin.GameHost;

/**
 * Starts the game stand-in with the mod for a test class (each test class has a JVM of its own)
 * and reads what the mod produced.
 */
public final class GameSupport {

    private GameSupport() {}

    /** Starts the game in a new game folder, writing {@code configJson} as the config first when given. */
    public static GameHost start(String configJson) throws IOException {
        // Each start uses a new folder. configFile reads the process-wide game.dir property, which
        // the most recent start has set.
        Path gameDir = Files.createTempDirectory("game");
        System.setProperty("game.dir", gameDir.toString());
        // With null, no config file exists, so the mod starts from its defaults.
        if (configJson != null) {
            Files.createDirectories(configFile().getParent());
            Files.writeString(configFile(), configJson);
        }
        return GameHost.start();
    }

    public static Path configFile() {
        return Path.of(System.getProperty("game.dir"), "config", "chatformatter.json");
    }

    /** The config file as it is on disk now. */
    public static JsonObject savedConfig() throws IOException {
        // Throws if the file does not exist yet.
        return JsonParser.parseString(Files.readString(configFile())).getAsJsonObject();
    }

    public static class_437 screen(GameHost host) {
        return host.client().field_1755;
    }

    /** The strings of the text runs painted in the last frame. */
    public static List<String> texts(GameHost host) {
        return host.lastFrame().texts().stream().map(class_332.TextRun::text).collect(Collectors.toList());
    }

    /** The first text run of the last frame whose text is exactly {@code text}. */
    public static class_332.TextRun run(GameHost host, String text) {
        return host.lastFrame().texts().stream().filter(r -> r.text().equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError("no text '" + text + "' in " + texts(host)));
    }

    /** Clicks the middle of the painted text {@code text}, as a player clicks a labelled control. */
    public static void clickText(GameHost host, String text, String... flags) {
        class_332.TextRun run = run(host, text);
        // Aims at the middle of the text by allowing about 6 pixels a character and half a line
        // height. For example, "Done" at x 100 is clicked at 112.
        host.run("click " + (run.x() + text.length() * 3) + " " + (run.y() + 4) + " " + String.join(" ", flags));
    }
}
