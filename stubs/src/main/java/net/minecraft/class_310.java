// Stand-in for Minecraft's MinecraftClient (intermediary class_310): the one client, its window, text renderer,
// keyboard, world/player/connection while joined, the current screen, and a task queue run on its own thread
// at each tick (after which END_CLIENT_TICK fires).
package net.minecraft;

import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;

public class class_310 {
    private static volatile class_310 instance;

    /** textRenderer. */
    public final class_327 field_1772;
    /** player. */
    public class_746 field_1724;
    /** world. */
    public class_638 field_1687;
    /** keyboard. */
    public final class_309 field_1774;
    /** currentScreen. */
    public class_437 field_1755;

    private final class_1041 window;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<String> sentLog = new CopyOnWriteArrayList<>();
    private class_634 networkHandler;
    private class_642 serverEntry;

    public class_310(class_1041 window) {
        this.window = window;
        this.field_1772 = new class_327();
        this.field_1774 = new class_309(window);
        instance = this;
    }

    /** getInstance(). */
    public static class_310 method_1551() {
        return instance;
    }

    /** setScreen(Screen): null closes the current one. */
    public void method_1507(class_437 screen) {
        // Unlike Minecraft's, the old screen gets no removed call, and null never opens a title or
        // death screen.
        field_1755 = screen;
        System.out.println("screen: " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        if (screen != null) {
            screen.open(this, window.method_4486(), window.method_4502());
        }
    }

    /** getNetworkHandler(). */
    public class_634 method_1562() {
        return networkHandler;
    }

    /** getCurrentServerEntry(). */
    public class_642 method_1558() {
        return serverEntry;
    }

    /** getWindow(). */
    public class_1041 method_22683() {
        return window;
    }

    /** Queues a task to run on the client thread at the next tick; callable from any thread. */
    public void execute(Runnable task) {
        // Always queued, even on the client thread, where Minecraft's runs the task at once.
        tasks.add(task);
    }

    // ---- host side ----

    /** One client tick: runs the tasks queued so far, then fires END_CLIENT_TICK. */
    public void tick() {
        for (int n = tasks.size(); n > 0; n--) {
            Runnable task = tasks.poll();
            if (task == null) {
                break;
            }
            task.run();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Joins a server: world, player, a new connection and the server entry are set, then JOIN fires. */
    public void join(String address) {
        class_634 handler = new class_634(sentLog);
        this.field_1687 = new class_638();
        this.networkHandler = handler;
        this.field_1724 = new class_746(handler);
        this.serverEntry = new class_642("Minecraft Server", address);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, new PacketSender() { }, this);
    }

    /** Leaves the server: DISCONNECT fires, then world, player, connection and server entry are cleared. */
    public void leave() {
        if (networkHandler != null) {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(networkHandler, this);
        }
        this.field_1687 = null;
        this.field_1724 = null;
        this.networkHandler = null;
        this.serverEntry = null;
    }

    /** Every chat message and command ("command: <command>") sent since start, across sessions, in order. */
    public List<String> sentMessages() {
        return Collections.unmodifiableList(sentLog);
    }
}
