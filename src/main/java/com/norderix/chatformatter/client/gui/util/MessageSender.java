package com.norderix.chatformatter.client.gui.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Shared message-building pipeline: raw text in, chat packets out.
 */
@Environment(EnvType.CLIENT)
public final class MessageSender {

    /**
     * One daemon thread does only the waiting; it never touches game state directly, and being a
     * daemon it cannot keep the JVM alive on exit.
     */
    private static final ScheduledExecutorService EXECUTOR =
            Executors.newScheduledThreadPool(1, r -> {
                Thread t = new Thread(r, "chatformatter-message-sender");
                t.setDaemon(true);
                return t;
            });

    private MessageSender() { /* no instances */ }


    /**
     * Build the final chat string and send it to the server via the player's
     * network handler. Runs {@code onComplete} (if non-null) after the last
     * chunk has been dispatched.
     */
    public static void sendMessage(String message, Runnable onComplete) {
        if (message == null || message.trim().isEmpty()) {
            return;
        }
        // Newlines become spaces, and only leading whitespace is trimmed here; trailing whitespace
        // stays and is handled by the chunker.
        String raw = message.replace('\n', ' ').replaceFirst("^\\s+", "");
        // Truncation happens before chunking, so at most 750 chars are split, which gives three or
        // four chunks.
        if (raw.length() > Constants.MAX_RAW) {
            raw = raw.substring(0, Constants.MAX_RAW);
        }
        List<String> chunks = chunkMessage(raw);
        if (chunks.isEmpty()) return;

        // The player and handler are checked once here for the first chunk; later chunks check
        // again because either can go null during the delay.
        class_310 mc = class_310.method_1551();
        // Skip sending entirely if either the player or the network handler is null.
        if (mc.field_1724 == null || mc.method_1562() == null) {
            return;
        }

        // First chunk sent immediately, subsequent chunks scheduled with a fixed delay.
        String firstChunk = chunks.get(0);
        mc.field_1724.field_3944.method_45729(firstChunk);
        for (int i = 1; i < chunks.size(); i++) {
            final String chunk = chunks.get(i);
            // Delays grow linearly from the first send, so chunk i goes out at 500*i ms: 500,
            // 1000, 1500.
            final long delayMs = Constants.MESSAGE_CHUNK_DELAY_MS * i;
            final int finalI = i;
            // The timer fires off the client thread, so the actual send is handed to
            // client.execute to run on the main thread.
            EXECUTOR.schedule(() -> {
                class_310 client = class_310.method_1551();
                if (client.field_1724 != null && client.method_1562() != null) {
                    client.execute(() -> {
                        // This is checked again inside the main-thread task because the player may
                        // disconnect between scheduling and running.
                        if (client.field_1724 != null && client.method_1562() != null) {
                            client.field_1724.field_3944.method_45729(chunk);
                        }
                    });
                }
                // onComplete is queued after the send task in the same executor, so it runs after
                // the last chunk, and it runs even when that chunk was skipped for a missing
                // player.
                if (finalI == chunks.size() - 1 && onComplete != null) {
                    client.execute(onComplete);
                }
            }, delayMs, TimeUnit.MILLISECONDS);
        }
        // Single chunk case: no scheduled task runs onComplete, so fire it now.
        if (chunks.size() == 1 && onComplete != null) {
            // This is queued rather than run inline so that completion always happens on the
            // client thread's task queue, the same as in the multi-chunk path.
            mc.execute(onComplete);
        }
    }

    /**
     * Split {@code raw} into chunks, each ≤ {@link Constants#CHUNK_FINAL} chars.
     * Every chunk but the last ends with the "--" marker.
     */
    private static List<String> chunkMessage(String raw) {
        List<String> parts = new ArrayList<>();
        int pos = 0;

        // Splitting continues only while the rest cannot fit as an unmarked final chunk. A
        // remainder of exactly 256 chars is sent whole with no marker.
        while (raw.length() - pos > Constants.CHUNK_FINAL) {
            // Each marked slice holds at most 254 chars, so body plus "--" is at most 256.
            int sliceEnd = Math.min(pos + Constants.CHUNK_WITH_MARKER, raw.length());
            String slice = raw.substring(pos, sliceEnd);
            int breakIdx = slice.lastIndexOf(' ');
            // A break at index 0 would give an empty body and no progress, so it falls back to a
            // hard cut the same as when there is no space.
            if (breakIdx == -1 || breakIdx == 0) {
                // No space in slice, or space at position 0 (empty chunk source).
                // Fall back to hard cut at the slice length.
                breakIdx = slice.length();
            }
            String chunkBody = slice.substring(0, breakIdx);
            // Strip trailing whitespace (space right at chunk boundary).
            chunkBody = chunkBody.replaceFirst("\\s+$", "");
            // Strip leading whitespace; only applies to chunks after the first,
            // the first chunk keeps its leading characters.
            if (!parts.isEmpty()) {
                chunkBody = chunkBody.replaceFirst("^\\s+", "");
            }
            // Stripping can empty a body made only of whitespace. The hard cut then keeps the raw
            // slice so that pos still advances and the loop ends.
            if (chunkBody.isEmpty()) {
                // Nothing left after stripping: hard-cut to the full slice.
                breakIdx = Math.min(slice.length(), Constants.CHUNK_WITH_MARKER);
                chunkBody = slice.substring(0, breakIdx);
            }
            parts.add(chunkBody + "--");
            // pos advances by breakIdx even though the trim changed the body length, because the
            // trimmed characters were whitespace that the skip below would pass anyway.
            pos += breakIdx;
            // Advance past any whitespace we didn't emit in this chunk
            // (the space we broke on, or whitespace at the slice boundary).
            while (pos < raw.length() && Character.isWhitespace(raw.charAt(pos))) {
                pos++;
            }
        }

        if (pos < raw.length()) {
            // The loop exited with at most 256 chars left, so this min never actually cuts
            // anything.
            String finalChunk = raw.substring(pos, Math.min(pos + Constants.CHUNK_FINAL, raw.length()));
            // Strip any leading whitespace left behind.
            finalChunk = finalChunk.replaceFirst("^\\s+", "");
            // A remainder made only of whitespace is dropped, so the last element may end up being
            // a marked chunk.
            if (!finalChunk.isEmpty()) {
                parts.add(finalChunk);
            }
        }

        return parts;
    }


    /** Shut down the background executor. */
    public static void shutdown() {
        EXECUTOR.shutdown();
        try {
            // This waits up to 5 seconds for pending chunk timers, then cancels them, so unsent
            // chunks can be lost on shutdown.
            if (!EXECUTOR.awaitTermination(5, TimeUnit.SECONDS)) {
                EXECUTOR.shutdownNow();
            }
        } catch (InterruptedException e) {
            EXECUTOR.shutdownNow();
            // The interrupt flag is restored so callers further up can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
