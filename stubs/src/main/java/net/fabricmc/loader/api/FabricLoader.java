// Stand-in for Fabric Loader's FabricLoader: only the config directory, "<game dir>/config", where the game dir
// is the working directory unless the system property "game.dir" names another.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        String dir = System.getProperty("game.dir");
        return (dir == null || dir.isBlank() ? Path.of("") : Path.of(dir)).toAbsolutePath().normalize().resolve("config");
    }
}
