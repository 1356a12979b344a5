// Stand-in for the game and its mod loader: creates the client (window, text renderer, keyboard), runs the mod's
// entrypoints from fabric.mod.json, and then plays commands (join, key, type, click, ...) the way the game would
// deliver them, rendering a frame after each.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_1041;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

public final class GameHost {
    private static final int KEY_LEFT_SHIFT = GLFW.GLFW_KEY_LEFT_SHIFT;     // 340
    private static final int KEY_LEFT_CONTROL = GLFW.GLFW_KEY_LEFT_CONTROL; // 341
    private static final int MOD_SHIFT = GLFW.GLFW_MOD_SHIFT;               // 1
    private static final int MOD_CONTROL = GLFW.GLFW_MOD_CONTROL;           // 2
    private static final int DRAG_STEPS = 8;

    private static GameHost instance;

    private final class_310 client;
    private final List<ModMenuApi> modMenuEntrypoints;
    private volatile class_332 lastFrame;
    private double mouseX;
    private double mouseY;
    private boolean stopped;

    private GameHost(class_310 client, List<ModMenuApi> modMenuEntrypoints) {
        this.client = client;
        this.modMenuEntrypoints = modMenuEntrypoints;
    }

    /** Starts the game once per JVM; later calls return the same host. */
    public static synchronized GameHost start() {
        if (instance != null) {
            return instance;
        }
        System.setProperty("java.awt.headless", "true");
        class_1041 window = new class_1041("Minecraft");
        class_310 client = new class_310(window);

        JsonObject modJson = readModJson();
        JsonObject entrypoints = modJson.has("entrypoints") ? modJson.getAsJsonObject("entrypoints") : new JsonObject();
        for (ModInitializer main : instantiate(entrypoints, "main", ModInitializer.class)) {
            main.onInitialize();
        }
        for (ClientModInitializer clientInit : instantiate(entrypoints, "client", ClientModInitializer.class)) {
            clientInit.onInitializeClient();
        }
        List<ModMenuApi> modMenu = instantiate(entrypoints, "modmenu", ModMenuApi.class);

        // The main and then client entrypoints have run by here, but
        // ClientLifecycleEvents.CLIENT_STARTED is never fired. With Fabric API, the game fires it
        // once the client is up.
        GameHost host = new GameHost(client, modMenu);
        instance = host;
        host.renderFrame();
        return host;
    }

    private static JsonObject readModJson() {
        InputStream in = GameHost.class.getClassLoader().getResourceAsStream("fabric.mod.json");
        if (in == null) {
            throw new IllegalStateException("no fabric.mod.json on the classpath");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read fabric.mod.json", e);
        }
    }

    /** Makes one instance of every class listed under entrypoints[kind] (a class name, or {"value": name}). */
    private static <T> List<T> instantiate(JsonObject entrypoints, String kind, Class<T> type) {
        List<T> result = new ArrayList<>();
        if (!entrypoints.has(kind)) {
            return result;
        }
        for (JsonElement entry : entrypoints.getAsJsonArray(kind)) {
            // Object entries are read only for "value". Fabric also honours an "adapter" key
            // naming the language adapter, and that key is ignored here.
            String className = entry.isJsonObject()
                    ? entry.getAsJsonObject().get("value").getAsString()
                    : entry.getAsString();
            try {
                Class<?> cls = Class.forName(className, true, GameHost.class.getClassLoader());
                if (!type.isAssignableFrom(cls)) {
                    throw new IllegalStateException("entrypoint " + className + " (" + kind + ") is not a "
                            + type.getSimpleName());
                }
                // Only a no-argument constructor is used. A "Class::member" entry, which Fabric's
                // default adapter accepts, fails earlier in Class.forName and ends as an
                // IllegalStateException.
                result.add(type.cast(cls.getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create entrypoint " + className + " (" + kind + ")", e);
            }
        }
        return result;
    }

    public class_310 client() {
        return client;
    }

    public class_332 lastFrame() {
        return lastFrame;
    }

    /** Every chat message and command ("command: <command>") sent since start, across sessions, in order. */
    public List<String> sentMessages() {
        return client.sentMessages();
    }

    /** The client is shutting down: fires CLIENT_STOPPING (once). */
    public synchronized void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(client);
    }

    /** Runs one command, then a client tick, then renders a frame. */
    public synchronized void run(String line) {
        String command = line.strip();
        String[] words = command.isEmpty() ? new String[] {""} : command.split("\\s+");
        switch (words[0]) {
            case "join" -> {
                String address = argument(command, "join");
                client.join(address);
                System.out.println("joined: " + address);
            }
            case "leave" -> {
                client.leave();
                System.out.println("left");
            }
            // Only GAME is fired. Fabric first runs ALLOW_GAME and MODIFY_GAME, which are never
            // invoked here, so the text reaches listeners unfiltered and unchanged.
            case "receive" -> ClientReceiveMessageEvents.GAME.invoker()
                    .onReceiveGameMessage(class_2561.method_43470(rest(line, "receive")), false);
            // Likewise only CHAT is fired, without ALLOW_CHAT first.
            case "chat" -> ClientReceiveMessageEvents.CHAT.invoker()
                    .onReceiveChatMessage(class_2561.method_43470(rest(line, "chat")), null, null, null, Instant.now());
            case "key" -> key(words);
            case "type" -> type(rest(line, "type"));
            case "click" -> click(words);
            case "drag" -> drag(words);
            case "scroll" -> scroll(words);
            case "modmenu" -> modMenu();
            case "wait" -> sleep(Long.parseLong(argument(command, "wait")));
            case "shot" -> shot(argument(command, "shot"));
            case "text" -> printTexts();
            default -> System.out.println("unknown command: " + command);
        }
        // Exactly one client tick follows each command, however far apart the commands come. The
        // game ticks on a fixed clock of twenty per second instead.
        client.tick();
        renderFrame();
    }

    /** The rest of the line after "word ", exactly as written. */
    private static String rest(String line, String word) {
        String s = line.stripLeading();
        return s.length() > word.length() ? s.substring(word.length() + 1) : "";
    }

    /** The single (trimmed) argument after the command word; it must be there. */
    private static String argument(String command, String word) {
        String arg = rest(command, word).strip();
        if (arg.isEmpty()) {
            throw new IllegalArgumentException("'" + word + "' needs an argument");
        }
        return arg;
    }

    private static boolean hasFlag(String[] words, int from, String flag) {
        for (int i = from; i < words.length; i++) {
            if (words[i].equalsIgnoreCase(flag)) {
                return true;
            }
        }
        return false;
    }

    private static double number(String[] words, int index, String usage) {
        if (index >= words.length) {
            throw new IllegalArgumentException("usage: " + usage);
        }
        return Double.parseDouble(words[index]);
    }

    private static int keyCode(String name) {
        try {
            return GLFW.class.getField("GLFW_KEY_" + name.toUpperCase()).getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalArgumentException("unknown key: " + name);
        }
    }

    private class_1041 window() {
        return client.method_22683();
    }

    private void key(String[] words) {
        if (words.length < 2) {
            throw new IllegalArgumentException("usage: key NAME [shift] [ctrl]");
        }
        int key = keyCode(words[1]);
        boolean shift = hasFlag(words, 2, "shift");
        boolean ctrl = hasFlag(words, 2, "ctrl");
        int mods = (shift ? MOD_SHIFT : 0) | (ctrl ? MOD_CONTROL : 0);
        if (shift) {
            window().pressKey(KEY_LEFT_SHIFT);
        }
        if (ctrl) {
            window().pressKey(KEY_LEFT_CONTROL);
        }
        window().pressKey(key);
        try {
            class_437 screen = client.field_1755;
            if (screen != null) {
                // Only the press is delivered. In the game, the open screen also receives the
                // key's release, which never reaches it here.
                screen.method_25404(new class_11908(key, 0, mods));
            } else {
                class_304.onKeyPressed(key);
            }
        } finally {
            window().releaseKey(key);
            window().releaseKey(KEY_LEFT_SHIFT);
            window().releaseKey(KEY_LEFT_CONTROL);
        }
    }

    private void type(String text) {
        text.codePoints().forEach(cp -> {
            class_437 screen = client.field_1755;
            if (screen != null) {
                screen.method_25400(new class_11905(cp, 0));
            }
        });
    }

    private void click(String[] words) {
        String usage = "click X Y [right] [double] [shift]";
        double x = number(words, 1, usage);
        double y = number(words, 2, usage);
        boolean right = hasFlag(words, 3, "right");
        boolean doubled = hasFlag(words, 3, "double");
        boolean shift = hasFlag(words, 3, "shift");
        class_11909 click = new class_11909(x, y, new class_11910(right ? 1 : 0, shift ? MOD_SHIFT : 0));
        mouseX = x;
        mouseY = y;
        if (shift) {
            window().pressKey(KEY_LEFT_SHIFT);
        }
        try {
            if (client.field_1755 != null) {
                client.field_1755.method_25402(click, doubled);
            }
            if (client.field_1755 != null) {
                client.field_1755.method_25406(click);
            }
        } finally {
            window().releaseKey(KEY_LEFT_SHIFT);
        }
    }

    private void drag(String[] words) {
        String usage = "drag X1 Y1 X2 Y2 [shift]";
        double x1 = number(words, 1, usage);
        double y1 = number(words, 2, usage);
        double x2 = number(words, 3, usage);
        double y2 = number(words, 4, usage);
        boolean shift = hasFlag(words, 5, "shift");
        class_11910 button = new class_11910(0, shift ? MOD_SHIFT : 0);
        if (shift) {
            window().pressKey(KEY_LEFT_SHIFT);
        }
        try {
            mouseX = x1;
            mouseY = y1;
            if (client.field_1755 != null) {
                client.field_1755.method_25402(new class_11909(x1, y1, button), false);
            }
            double px = x1;
            double py = y1;
            for (int step = 1; step <= DRAG_STEPS; step++) {
                double nx = x1 + (x2 - x1) * step / DRAG_STEPS;
                double ny = y1 + (y2 - y1) * step / DRAG_STEPS;
                mouseX = nx;
                mouseY = ny;
                if (client.field_1755 != null) {
                    client.field_1755.method_25403(new class_11909(nx, ny, button), nx - px, ny - py);
                }
                px = nx;
                py = ny;
            }
            if (client.field_1755 != null) {
                client.field_1755.method_25406(new class_11909(x2, y2, button));
            }
        } finally {
            window().releaseKey(KEY_LEFT_SHIFT);
        }
    }

    private void scroll(String[] words) {
        String usage = "scroll X Y AMOUNT";
        double x = number(words, 1, usage);
        double y = number(words, 2, usage);
        double amount = number(words, 3, usage);
        mouseX = x;
        mouseY = y;
        if (client.field_1755 != null) {
            client.field_1755.method_25401(x, y, 0, amount);
        }
    }

    private void modMenu() {
        if (modMenuEntrypoints.isEmpty()) {
            throw new IllegalStateException("the mod has no modmenu entrypoint");
        }
        ConfigScreenFactory<?> factory = modMenuEntrypoints.get(0).getModConfigScreenFactory();
        class_437 screen = factory.create(client.field_1755);
        client.method_1507(screen);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while waiting", e);
        }
    }

    private void shot(String file) {
        Path path = Path.of(file);
        try {
            Path parent = path.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            File out = path.toFile();
            if (!ImageIO.write(lastFrame.image(), "png", out)) {
                throw new IllegalStateException("no PNG writer");
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
        System.out.println("shot: " + file);
    }

    private void printTexts() {
        for (class_332.TextRun run : lastFrame.texts()) {
            System.out.println(String.format("text: %d %d #%08X %s", run.x(), run.y(), run.color(), run.text()));
        }
    }

    /** Draws a frame the size of the scaled window: the open screen's background, then the screen. */
    private void renderFrame() {
        class_1041 window = window();
        class_332 context = new class_332(window.method_4486(), window.method_4502());
        class_437 screen = client.field_1755;
        if (screen != null) {
            int mx = (int) mouseX;
            int my = (int) mouseY;
            screen.method_25420(context, mx, my, 0f);
            screen.method_25394(context, mx, my, 0f);
        }
        lastFrame = context;
    }

    /** Reads commands from standard input, one a line ("//" comments and blank lines skipped). */
    public static void main(String[] args) {
        // Commands are read as UTF-8, so output ("text: ...", "sent: ...") is written as UTF-8 too,
        // whatever the platform's default charset is.
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        try {
            GameHost host = start();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                String trimmed = line.strip();
                if (trimmed.isEmpty() || trimmed.startsWith("//")) {
                    continue;
                }
                host.run(line);
            }
            host.stop();
            System.out.flush();
            System.exit(0);
        } catch (Throwable t) {
            System.out.flush();
            t.printStackTrace();
            System.exit(1);
        }
    }
}
