package com.norderix.chatformatter.client.gui;

import com.norderix.chatformatter.client.gui.format.FormatParser;
import com.norderix.chatformatter.client.gui.theme.Theme;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5481;

/**
 * Preview component showing how the message will appear in-game.
 * Designed to be embedded in the main ChatFormatterScreen.
 */
@Environment(EnvType.CLIENT)
public class TextPreviewComponent {

    private int x, y, width, height;
    private String rawText = "";
    private List<PreviewLine> previewLines = new ArrayList<>();
    private int scrollY = 0;
    private String customPlayerName = ""; // Allow custom player name preview
    private static final class_2960 PREVIEW_TEXTURE =
        class_2960.method_60655("lotc-message-mirror", "textures/gui/preview.png");

    @Environment(EnvType.CLIENT)
    private static final class PreviewLine {
        public final class_2561 text;
        public final boolean isEmote;
        public final String overrideName; // optional override for prefix name (e.g., [!])
        public PreviewLine(class_2561 text, boolean isEmote) { this(text, isEmote, null); }
        public PreviewLine(class_2561 text, boolean isEmote, String overrideName) {
            this.text = text;
            this.isEmote = isEmote;
            this.overrideName = overrideName;
        }
    }

    // No scaling for preview; render at 1:1 to match chat width

    public TextPreviewComponent(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        updatePreview();
    }

    public void render(class_332 context, int mouseX, int mouseY, float delta) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1772 == null) return;
        
        // Enhanced panel with consistent theme
        Theme.panel(context, x, y, width, height, Theme.SURFACE, false);
        // Header with small preview icon
        int headerXIcon = x + 10;
        int headerYIcon = y + 4;
        int iconSize = 12;
        context.method_25302(class_10799.field_56883, PREVIEW_TEXTURE, headerXIcon, headerYIcon, 0.0F, 0.0F, iconSize, iconSize, 16, 16, 16, 16);
        context.method_51433(mc.field_1772, "Preview", headerXIcon + iconSize + 4, y + 6, Theme.TEXT_SECONDARY, false);
        context.method_25294(x + 6, y + 18, x + width - 6, y + 19, Theme.BORDER);
        
        // Adjust content area based on available height
        int headerHeight = (height > 60) ? 25 : 18;
        int contentY = y + headerHeight;
        // One extra pixel of spacing on short panels and two on taller ones, so more lines fit
        // when space is tight.
        int lineHeight = mc.field_1772.field_2000 + (height > 80 ? 2 : 1); // Adaptive line spacing
        int availableHeight = height - headerHeight - 5;
        int visibleLines = availableHeight / lineHeight;

        // Render preview lines
        int lineIndex = 0;
        // Drawing starts at the first line scrolled into view.
        for (int i = scrollY; i < previewLines.size() && lineIndex < visibleLines; i++) {
            PreviewLine pl = previewLines.get(i);
            class_2561 line = pl.text;
            boolean isEmoteLine = pl.isEmote;
            
            // Add prefix using LOTC formats with base color
            String playerName;
            // Use the override name if set, otherwise the custom name or "Player"
            if (pl.overrideName != null) {
                playerName = pl.overrideName;
            } else if (isEmoteLine) {
                playerName = (customPlayerName != null && !customPlayerName.isEmpty()) ? customPlayerName : "Player";
            } else {
                playerName = (customPlayerName != null && !customPlayerName.isEmpty()) ? customPlayerName : "Player";
            }
            String prefix;
            int prefixColor;
            
            if (isEmoteLine) {
                // For emotes: Player Name + space, in the selected emote color
                prefix = playerName + " ";
                // The selected emote color is expected as "#RRGGBB"; parseHex falls back to dark
                // gray if it cannot be parsed.
                prefixColor = parseHex(ChatFormatterScreen.getSelectedEmoteColor());
            } else {
                // For dialogue: Player Name: (gray)
                prefix = playerName + ": ";
                prefixColor = 0xFF555555;
            }
            
            // Calculate prefix width
            int prefixWidth = mc.field_1772.method_1727(prefix);
            
            // Handle text wrapping for longer emotes
            int maxLineWidth = width - 20; // Margin from border
            // Can be small or negative when the name prefix is wide or the panel is narrow; the
            // wrapper is given whatever width remains.
            int availableTextWidth = maxLineWidth - prefixWidth;
            
            // Wrap the text if needed
            List<class_5481> wrappedLines = mc.field_1772.method_1728(line, availableTextWidth);
            
            // Render each wrapped line
            for (int wrapIndex = 0; wrapIndex < wrappedLines.size() && lineIndex < visibleLines; wrapIndex++) {
                int actualLineY = contentY + 5 + (lineIndex * lineHeight);
                
                if (wrapIndex == 0) {
                    // First line: render with prefix
                    context.method_51433(mc.field_1772, prefix, x + 10, actualLineY, prefixColor, false);
                    context.method_51430(mc.field_1772, wrappedLines.get(wrapIndex), 
                                   x + 10 + prefixWidth, actualLineY, 0xFFFFFFFF, false);
                } else {
                    // Continuation lines: render without prefix
                    context.method_51430(mc.field_1772, wrappedLines.get(wrapIndex), 
                                   x + 10, actualLineY, 0xFFFFFFFF, false);
                }
                
                lineIndex++;
            }
        }

        // Scrollbar
        if (previewLines.size() > visibleLines) {
            drawScrollbar(context, availableHeight, visibleLines);
        }
    }

    private void drawScrollbar(class_332 context, int availableHeight, int visibleLines) {
        int scrollbarX = x + width - 8;
        int scrollbarY = y + 25;
        int scrollbarWidth = 4;
        int scrollbarHeight = availableHeight - 10;
        // Track
        context.method_25294(scrollbarX, scrollbarY, scrollbarX + scrollbarWidth, scrollbarY + scrollbarHeight, Theme.BEVEL_SHADOW);
        // Thumb
        int thumbHeight = Math.max(12, (visibleLines * scrollbarHeight) / Math.max(1, previewLines.size()));
        // Thumb travel is scrollbarHeight - thumbHeight spread over the scrollable range; e.g. 20
        // lines, 8 visible, scrollY 6, track 60, thumb 24 gives an offset of 6*36/12 = 18. The
        // Math.max(1, ...) keeps the divisor positive when the line count equals the visible
        // count.
        int thumbY = scrollbarY + (scrollY * (scrollbarHeight - thumbHeight)) / Math.max(1, previewLines.size() - visibleLines);
        context.method_25294(scrollbarX, thumbY, scrollbarX + scrollbarWidth, thumbY + thumbHeight, Theme.ACCENT_SOFT);
        context.method_25294(scrollbarX + 1, thumbY + 1, scrollbarX + scrollbarWidth - 1, thumbY + thumbHeight - 1, Theme.ACCENT);
    }

    public void updateText(String text) {
        this.rawText = text;
        updatePreview();
    }

    private void updatePreview() {
        previewLines.clear();
        
        // Whitespace-only input shows a gray placeholder as a single line instead of an empty
        // panel.
        if (rawText.trim().isEmpty()) {
            previewLines.add(new PreviewLine(class_2561.method_43470("§7(empty message)"), false));
            return;
        }

        // split drops trailing empty strings, so blank lines at the end of the text produce no
        // preview rows, while blank lines between lines do.
        String[] lines = rawText.split("\n");
        for (String line : lines) {
            // Blank lines in the middle are kept as empty rows so paragraph spacing shows in the
            // preview.
            if (line.trim().isEmpty()) {
                previewLines.add(new PreviewLine(class_2561.method_43470(""), false));
                continue;
            }
            
            // Detect both standard (*) and dramatic (**) formatting
            String trimmedLine = line.trim();
            boolean startsWithDoubleAsterisk = trimmedLine.startsWith("**");
            // "**" is tested first because every "**" line also starts with "*"; the double form
            // takes priority.
            boolean startsWithAsterisk = trimmedLine.startsWith("*") && !startsWithDoubleAsterisk;
            
            String contentLine;
            if (startsWithDoubleAsterisk) {
                contentLine = trimmedLine.substring(2).trim();
            } else if (startsWithAsterisk) {
                contentLine = trimmedLine.substring(1).trim();
            } else {
                // Untrimmed so the dialogue path sees the original spacing; applyCurlyQuotesRule
                // trims it again itself.
                contentLine = line; // Preserve original (may include leading/trailing spaces)
            }
            
            // Check if this line is an emote (starts with *) or contains choices (quotes not at start)
            // Lines starting with quotes are ALWAYS dialogue, even if they end with emote colors
            boolean isEmote = startsWithAsterisk || startsWithDoubleAsterisk || // Starts with asterisk = definitely emote
                             (line.contains("\"") && !trimmedLine.startsWith("\"")); // Has quotes not at start = might be emote with choices
            
            // Apply auto-capitalization and terminal period only for proper sentences (dialogue -> opening quote, emote -> end only)
            boolean startsWithQuote = contentLine.startsWith("\"") || contentLine.startsWith("“");
            boolean asteriskEmote = startsWithAsterisk || startsWithDoubleAsterisk;
            String formatted;
            if (asteriskEmote) {
                // * emote lines: quotes wrap parenthetical choices
                if (contentLine.contains("\"")) {
                    formatted = applyCurlyQuotesRule(contentLine, startsWithQuote);
                } else {
                    // * emote lines without quotes: whole line in the emote color
                    String emoteColor = getEmoteColorCode();
                    formatted = emoteColor + ensureEndsWithTerminator(contentLine);
                }
            } else {
                // normal dialogue-ish lines
                if (contentLine.contains("\"")) {
                    formatted = applyCurlyQuotesRule(contentLine, startsWithQuote);
                } else {
                    formatted = applyCurlyQuotesRule(contentLine);
                }
            }
            
            // Parse the formatted text as Minecraft formatting and resolve placeholders
            class_2561 formattedText = FormatParser.parse(resolvePlaceholders(formatted));
            
            // Dramatic emotes always take the "[!]" name, which overrides any custom player name
            // in render.
            if (startsWithDoubleAsterisk) {
                // Dramatic emotes are shown with [!] as the name prefix
                previewLines.add(new PreviewLine(formattedText, true, "[!]"));
            } else {
                previewLines.add(new PreviewLine(formattedText, isEmote));
            }
        }
    }

    /**
     * Resolve common placeholders in preview text for better UX.
     */
    private String resolvePlaceholders(String text) {
        if (text == null || text.isEmpty()) return text;
        String s = text;
        s = s.replace("%username%", getPlayerName());
        s = s.replace("%time%", getCurrentTime());
        s = s.replace("%server%", getServerName());
        return s;
    }

    private String getPlayerName() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) {
            return mc.field_1724.method_5477().getString();
        }
        return "Player";
    }

    private String getCurrentTime() {
        long time = System.currentTimeMillis();
        // A new formatter is created on each call; the time uses the JVM default time zone.
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("HH:mm");
        return sdf.format(new java.util.Date(time));
    }

    private String getServerName() {
        class_310 mc = class_310.method_1551();
        if (mc.method_1558() != null) {
            // Only reached when a server entry exists; single player falls back to "localhost".
            return mc.method_1558().field_3752;
        }
        return "localhost";
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Reports a hit anywhere inside the panel so the click is used up here, but nothing else
        // happens.
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false; // No interactive elements
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double verticalAmount) {
        if (mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height) {
            class_310 mc = class_310.method_1551();
            // Line height and available height follow render, which picks spacing and header size
            // from the height, so scrollY is clamped to the visible count that render shows.
            int headerHeight = (height > 60) ? 25 : 18;
            int lineHeight = mc.field_1772.field_2000 + (height > 80 ? 2 : 1);
            int availableHeight = height - headerHeight - 5;
            int visibleLines = availableHeight / lineHeight;
            
            if (previewLines.size() > visibleLines) {
                scrollY -= (int) verticalAmount;
                // Clamps scrollY to 0..(lines - visible), so the thumb offset in drawScrollbar
                // stays inside the track.
                scrollY = Math.max(0, Math.min(scrollY, previewLines.size() - visibleLines));
                return true;
            }
        }
        return false;
    }

    // Setters for positioning
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
    
    /**
     * Set custom player name for preview
     */
    public void setCustomPlayerName(String name) {
        this.customPlayerName = name;
        // Rebuilds the lines, although the name itself is only read at render time.
        updatePreview(); // Refresh preview with new name
    }
    
    /**
     * Apply the curly quotes rule for dialogue formatting:
     * - Empty quotes become a quoted period
     * - The first quote begins with a capital letter (if requested)
     * - Use opening and closing curly quotes (“) and (”)
     * - Quote must end with terminal punctuation - . ? !
     */
    private String applyCurlyQuotesRule(String input, boolean capitalizeFirstWord) {
        String trimmed = input.trim();
        if (trimmed.isEmpty()) return input;
        
        // Special case: empty quotes [""] -> ["."]
        if (trimmed.equals("\"") || trimmed.equals("\"\"")) {
            return "#FFFFFF“.”";
        }
        
        // Straight quotes mixed with other text are processed segment by segment
        if (containsManualQuotes(trimmed)) {
            return processQuotesWithEmotes(trimmed, capitalizeFirstWord);
        }
        
        // If already enclosed in curly quotes, assume it's properly formatted
        if (trimmed.startsWith("“") && (trimmed.endsWith(".”") || trimmed.endsWith("”"))) {
            // Leave as-is; caller handles color
            return trimmed;
        }
        // If plain double quotes enclose content, check for empty quotes first
        if (trimmed.startsWith("\"") && trimmed.endsWith("\"") && trimmed.length() > 2) {
            String inner = trimmed.substring(1, trimmed.length() - 1).trim();
            if (!inner.isEmpty()) {
                // Apply dialogue formatting within the quotes. Treat inner like a sentence/paragraph.
                // Always ensure non-empty quotes end with terminal punctuation.
                if (!endsWithTerminator(inner)) inner = inner + ".";
                inner = capitalizeFirstWord ? capitalizeFirst(inner) : inner;
                return "#FFFFFF“" + inner + "”";
            }
            // Empty quotes [""] -> ["."]
            return "#FFFFFF“.”";
        }
        
        // Text with no straight quotes is still wrapped as white curly-quoted dialogue and gets a
        // period if it lacks one.
        String inner = trimmed;
        // Auto-period for non-empty plain dialogue that lacks terminator
        if (!endsWithTerminator(inner)) inner = inner + ".";
        inner = capitalizeFirstWord ? capitalizeFirst(inner) : inner;
        return "#FFFFFF“" + inner + "”";
    }

    /**
     * Overload that defaults to capitalizing the first word (dialogue).
     */
    private String applyCurlyQuotesRule(String input) {
        return applyCurlyQuotesRule(input, true);
    }
    
    private boolean containsManualQuotes(String text) {
        // Check whether the text contains straight quotes that need segment processing
        if (text.length() < 2) return false;
        
        // Check for straight quotes
        if (text.startsWith("\"") && text.endsWith("\"") && text.length() > 2) {
            // Check if there are more quotes inside
            String inner = text.substring(1, text.length() - 1);
            // A fully quoted string counts only when it has more quotes inside it, which is what
            // separates segments from one plain quoted sentence.
            return inner.contains("\"");
        }
        
        // Check if there are any quotes at all
        return text.contains("\"");
    }
    
    /**
     * Process text that contains quotes mixed with emote text:
     * - Emote text stays in emote color (end with period)
     * - Dialogue text gets white quotes (with periods inside)
     */
    private String processQuotesWithEmotes(String text, boolean capitalizeFirstWord) {
        StringBuilder result = new StringBuilder();
        int pos = 0;
        boolean insideQuote = false;
        int quoteStart = -1;
    boolean firstQuoteDone = false;

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            
            // Only straight double quotes are treated as delimiters; curly quotes in the input are
            // passed through as ordinary text.
            if (c == '"') {
                if (!insideQuote) {
                    // Starting a quoted section
                    if (i > pos) {
                        // Add any emote text before this quote
                        String emoteText = text.substring(pos, i).trim();
                        if (!emoteText.isEmpty()) {
                            String emoteColor = getEmoteColorCode();
                            // Each segment is preceded by its own color code, so the colors of
                            // emote text and dialogue alternate correctly when parsed.
                            result.append(emoteColor).append(emoteText).append(" ");
                        }
                    }
                    quoteStart = i;
                    insideQuote = true;
                } else {
                    // Ending a quoted section
                    if (quoteStart >= 0) {
                        String quotedText = text.substring(quoteStart + 1, i).trim();
                        String remainingAfter = text.substring(i + 1).trim();
                        // An empty pair at the end of the line becomes “.”; an empty pair in the
                        // middle stays “” so no stray period appears mid-sentence.
                        if (quotedText.isEmpty()) {
                            // Empty quotes: if nothing follows, use fake punctuation; otherwise, no punctuation inside
                            if (remainingAfter.isEmpty()) {
                                result.append("#FFFFFF“.”").append(" ");
                            } else {
                                result.append("#FFFFFF“”").append(" ");
                            }
                        } else {
                            // Auto-capitalize only the first quoted segment
                            if (!firstQuoteDone && capitalizeFirstWord) {
                                quotedText = capitalizeFirst(quotedText);
                                firstQuoteDone = true;
                            }
                            // If nothing follows the closing quote, add terminal punctuation before closing.
                            if (remainingAfter.isEmpty()) {
                                quotedText = ensureEndsWithTerminator(quotedText);
                            }
                            result.append("#FFFFFF“").append(quotedText).append("”").append(" ");
                        }
                    }
                    pos = i + 1;
                    insideQuote = false;
                    quoteStart = -1;
                }
            }
        }
        
        // Handle any remaining text after the last quote
        if (insideQuote && quoteStart >= 0) {
            // If we're still inside quotes at the end, close it
            String quotedText = text.substring(quoteStart + 1).trim();
            if (!quotedText.isEmpty()) {
                if (!firstQuoteDone && capitalizeFirstWord) quotedText = capitalizeFirst(quotedText);
                // Ensure terminal punctuation at end of quote
                quotedText = ensureEndsWithTerminator(quotedText);
                result.append("#FFFFFF“").append(quotedText).append("”");
            } else {
                // Empty quotes -> fake punctuation
                result.append("#FFFFFF“.”");
            }
        } else if (pos < text.length()) {
            // Add any remaining emote text
            String emoteText = text.substring(pos).trim();
            if (!emoteText.isEmpty()) {
                String emoteColor = getEmoteColorCode();
                result.append(emoteColor).append(emoteText);
            }
        }
        
        // Ensure the entire line ends with terminal punctuation if it doesn't end with a quote
        String out = result.toString().trim();
        if (!out.isEmpty()) {
            char lastChar = out.charAt(out.length() - 1);
            // A line ending in emote text gets a final period; a line ending in a closing curly
            // quote or existing punctuation is left alone.
            if (lastChar != '”' && !isTerminator(lastChar)) {
                out = out + ".";
            }
        }
        return out;
    }
    
    private String capitalizeFirst(String s) {
        // Guards charAt on empty input; only the first character is uppercased, so leading
        // punctuation such as "(" stays first and blocks the change.
        if (s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
    
    private String ensureEndsWithTerminator(String s) {
        if (s.isEmpty()) return s;
        return endsWithTerminator(s) ? s : s + ".";
    }
    
    private static boolean endsWithTerminator(String s) {
        if (s == null || s.isEmpty()) return false;
        char c = s.charAt(s.length() - 1);
        return isTerminator(c);
    }
    
    private static boolean isTerminator(char c) {
        // Only . ? and ! count; an ellipsis passes because it ends in '.'.
        return c == '.' || c == '?' || c == '!';
    }
    
    private String getEmoteColorCode() {
        try {
            // Get the selected emote color from the ChatFormatterScreen
            return ChatFormatterScreen.getSelectedEmoteColor();
        } catch (Exception e) {
            // Fallback to default dark gray if something goes wrong
            return "#555555";
        }
    }

    private int parseHex(String hex) {
        try {
            int c = Integer.parseInt(hex.substring(1), 16);
            // Forces full alpha so a six-digit RGB value is drawn opaque, e.g. "#AA00FF" becomes
            // 0xFFAA00FF.
            return 0xFF000000 | c;
        } catch (Exception e) { return 0xFF555555; }
    }
}
