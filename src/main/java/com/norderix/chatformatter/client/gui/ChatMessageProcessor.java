package com.norderix.chatformatter.client.gui;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ChatMessageProcessor {

    // Patterns for formatting
    private static final Pattern HEX_COLOR_PATTERN = Pattern.compile("#([0-9a-fA-F]{6})([^#>]*)");
    private static final Pattern GRADIENT_PATTERN = Pattern.compile("#([0-9a-fA-F]{6})>>#([0-9a-fA-F]{6})([^#]*)");
    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("%([a-zA-Z_]+)%");
    private static final Pattern ITALIC_PATTERN = Pattern.compile("/(.+?)/");
    private static final Pattern BOLD_PATTERN = Pattern.compile("\\^(?!/)(.+?)\\^");
    private static final Pattern BOLD_ITALIC_PATTERN = Pattern.compile("\\^/(.+?)/\\^");

    // Grammar fixes
    private static final Map<String, String> GRAMMAR_REPLACEMENTS = Map.ofEntries(
            Map.entry("doesnt", "doesn't"),
            Map.entry("dont", "don't"),
            Map.entry("cant", "can't"),
            Map.entry("wont", "won't")
    );

    /**
     * Process a complete message with all formatting rules
     */
    public static String processMessage(String rawMessage) {
        if (rawMessage == null || rawMessage.trim().isEmpty()) {
            return "";
        }

        String processed = rawMessage;

        // Apply grammar fixes first
        processed = fixGrammar(processed);

        // Process formatting in proper order
        processed = processFormatting(processed);

        return processed;
    }

    /**
     * Process all formatting elements in the correct order
     */
    private static String processFormatting(String message) {
        String result = message;

        // 1. Process quotes and emotes (but NOT colors or placeholders)
        result = processQuotesAndEmotes(result);

        // 2. Process bold/italic (before gradients)
        result = processBoldItalic(result);

        // 3. Process gradients (before single hex colors)
        result = processGradients(result);

        // 4. Process single hex colors
        result = processHexColors(result);

        // 5. Clean up repeated reset codes
        result = cleanupFormatting(result);

        return result;
    }

    /**
     * Process quotes and emotes - quotes get quote format, emotes get emote color
     */
    private static String processQuotesAndEmotes(String message) {
        String trimmed = message.trim();
        if (trimmed.isEmpty()) return message;

        // A lone quote mark or an empty pair is wrapped as a quote
        if (trimmed.equals("\"") || trimmed.equals("\"\"")) {
            // Never true for these inputs, so the period is always appended here, e.g. a lone "
            // becomes “".”.
            if (!trimmed.endsWith(".")) trimmed += ".";
            return "§f“" + capitalizeFirst(trimmed) + "”§r";
        }

        // Check for complex patterns (emotes with quotes)
        if (containsManualQuotes(trimmed)) {
            return processQuotesWithEmotes(trimmed);
        }

        // Check if it's already a properly formatted quote-only message
        if (trimmed.startsWith("“") && (trimmed.endsWith(".”") || trimmed.endsWith("”"))) {
            return trimmed;
        }

        // Check if it's a quote-only message that needs formatting
        if (trimmed.startsWith("\"") && trimmed.endsWith("\"") && trimmed.length() > 2) {
            String inner = trimmed.substring(1, trimmed.length() - 1).trim();
            // Ensure the quote ends with a period
            if (!inner.endsWith(".")) inner += ".";
            return "§f“" + capitalizeFirst(inner) + "”§r";
        }

        // Plain text without quotes is formatted as a quote
        if (!trimmed.isEmpty()) {
            String inner = trimmed;
            // Ensure the text ends with a period
            if (!inner.endsWith(".")) inner += ".";
            return "§f“" + capitalizeFirst(inner) + "”§r";
        }

        return message;
    }

    /**
     * Check if message contains quotes that should be processed manually
     */
    private static boolean containsManualQuotes(String text) {
        if (text.length() < 2) return false;

        // Quote-only patterns should NOT be treated as containing manual quotes
        // They should be handled by the simple quote processing logic
        if (text.startsWith("\"") && text.endsWith("\"") && text.length() > 2) {
            String inner = text.substring(1, text.length() - 1);
            // A message like "hello" is a simple quote; "a" b "c" has inner quotes and goes
            // through the emote splitter.
            return inner.contains("\""); // Only if there are internal quotes
        }

        // Otherwise any quote mark counts
        return text.contains("\"");
    }

    /**
     * Process messages with both quotes and emotes - separate them properly
     */
    private static String processQuotesWithEmotes(String text) {
        StringBuilder result = new StringBuilder();
        int pos = 0;
        // An unclosed opening quote leaves insideQuote true; the tail handling below closes it.
        boolean insideQuote = false;
        int quoteStart = -1;

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);

            if (c == '"') {
                if (!insideQuote) {
                    // Opening quote - handle any text before it as emote
                    if (i > pos) {
                        String emoteText = text.substring(pos, i).trim();
                        if (!emoteText.isEmpty()) {
                            String emoteColor = getEmoteColorCode();
                            result.append(emoteColor).append(emoteText).append("§r ");
                        }
                    }
                    quoteStart = i;
                    insideQuote = true;
                } else {
                    // Closing quote - extract and format quoted text
                    if (quoteStart >= 0 && quoteStart + 1 < i) {
                        String quotedText = text.substring(quoteStart + 1, i).trim();
                        if (!quotedText.isEmpty()) {
                            // Add period if quoted text doesn't end with one
                            if (!quotedText.endsWith(".")) {
                                quotedText += ".";
                            }
                            result.append("§f“").append(capitalizeFirst(quotedText)).append("”§r ");
                        }
                    }
                    pos = i + 1;
                    insideQuote = false;
                    quoteStart = -1;
                }
            }
        }

        if (insideQuote) {
            // An unclosed quote runs to the end of the text and is closed there
            String quotedText = text.substring(quoteStart + 1).trim();
            if (!quotedText.isEmpty()) {
                if (!quotedText.endsWith(".")) quotedText += ".";
                result.append("§f“").append(capitalizeFirst(quotedText)).append("”§r");
            }
        } else if (pos < text.length()) {
            // Handle any remaining text outside of quotes
            String emoteText = text.substring(pos).trim();
            if (!emoteText.isEmpty()) {
                String emoteColor = getEmoteColorCode();
                result.append(emoteColor).append(emoteText).append("§r");
            }
        }

        return result.toString().trim();
    }


    /**
     * Capitalize the first character of a string
     */
    private static String capitalizeFirst(String s) {
        if (s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Get the current emote color as a legacy Minecraft format code
     */
    private static String getEmoteColorCode() {
        try {
            String selectedColor = ChatFormatterScreen.getSelectedEmoteColor();
            // Expects a "#rrggbb" string; any exception, including a null or too-short value,
            // falls back to a fixed gray code.
            return "§x" + formatHexForLegacy(selectedColor.substring(1));
        } catch (Exception e) {
            return "§8"; // fallback to dark gray
        }
    }


    /**
     * Process gradient syntax: #5555ff>>#55ff55text1text2
     */
    private static String processGradients(String message) {
        Matcher matcher = GRADIENT_PATTERN.matcher(message);
        StringBuffer result = new StringBuffer();

        while (matcher.find()) {
            String startHex = matcher.group(1);
            // The end color is read but never applied, so gradients render as a solid start color.
            matcher.group(2);
            String text = matcher.group(3);

            // Only the start color is applied, as a legacy color code
            String gradientResult = "§x" + formatHexForLegacy(startHex) + text + "§r";

            // Use Matcher.quoteReplacement to properly escape the replacement string
            matcher.appendReplacement(result, Matcher.quoteReplacement(gradientResult));
        }
        matcher.appendTail(result);

        return result.toString();
    }

    /**
     * Process single hex color syntax: #ff5555text
     */
    private static String processHexColors(String message) {
        Matcher matcher = HEX_COLOR_PATTERN.matcher(message);
        StringBuffer result = new StringBuffer();

        while (matcher.find()) {
            String hexColor = matcher.group(1);
            String text = matcher.group(2);

            // Convert to legacy format
            String legacyColor = "§x" + formatHexForLegacy(hexColor) + text + "§r";

            // Use Matcher.quoteReplacement to properly escape the replacement string
            matcher.appendReplacement(result, Matcher.quoteReplacement(legacyColor));
        }
        matcher.appendTail(result);

        return result.toString();
    }

    /**
     * Process bold and italic formatting
     */
    private static String processBoldItalic(String message) {
        String result = message;

        // Process bold+italic first
        result = applyPattern(result, BOLD_ITALIC_PATTERN, true, true);

        // Then bold
        result = applyPattern(result, BOLD_PATTERN, true, false);

        // Then italic
        result = applyPattern(result, ITALIC_PATTERN, false, true);

        return result;
    }

    private static String applyPattern(String input, Pattern pattern, boolean bold, boolean italic) {
        Matcher matcher = pattern.matcher(input);
        StringBuffer sb = new StringBuffer();

        while (matcher.find()) {
            String original = matcher.group(1);

            // 1) Separate everything up to the first opening quote “ from the core
            String prefix = "";
            String core   = original;
            int openIdx = original.indexOf('“');
            if (openIdx != -1) {
                // The prefix keeps the opening quote itself, so formatting codes start after “ and
                // the quote mark stays unstyled.
                prefix = original.substring(0, openIdx + 1);
                core   = original.substring(openIdx + 1);
            }

            // 2) Now pull off any trailing ” at the *very* end only
            String suffix = "";
            int closeIdx = core.lastIndexOf('”');
            // Only a closing quote at the very end is moved outside the reset; one in the middle
            // stays inside the styled text.
            if (closeIdx != -1 && closeIdx == core.length() - 1) {
                suffix = "”";
                core   = core.substring(0, core.length() - 1);
            }

            // 3) Build replacement: prefix (always), then formatting, then core, reset, suffix
            StringBuilder replacement = new StringBuilder();
            replacement.append(prefix);
            if (italic) replacement.append("§o");
            if (bold)   replacement.append("§l");
            replacement.append(core);
            replacement.append("§r");
            replacement.append(suffix);

            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement.toString()));
        }
        matcher.appendTail(sb);

        return sb.toString();
    }

    /**
     * Format hex color for legacy Minecraft color codes
     */
    private static String formatHexForLegacy(String hex) {
        StringBuilder result = new StringBuilder();
        for (char c : hex.toCharArray()) {
            // Each hex digit becomes its own section-sign code, e.g. "ff5555" becomes
            // §f§f§5§5§5§5, following the §x prefix.
            result.append("§").append(c);
        }
        return result.toString();
    }

    /**
     * Collapse repeated reset codes and close a trailing format code
     */
    private static String cleanupFormatting(String message) {
        String result = message;

        // Remove double reset codes
        result = result.replaceAll("(§r)+", "§r");

        // Ensure proper reset at end
        if (result.matches(".*§[0-9a-fklmnorx]$")) {
            result += "§r";
        }

        return result;
    }

    /**
     * Fix common grammar mistakes including proper pronoun capitalization
     */
    private static String fixGrammar(String message) {
        String result = message;

        // Fix contractions
        for (Map.Entry<String, String> entry : GRAMMAR_REPLACEMENTS.entrySet()) {
            // Case-insensitive with word boundaries, so "DONT" becomes "don't" but "donthing" is
            // left alone; the replacement is always lowercase.
            result = result.replaceAll("(?i)\\b" + entry.getKey() + "\\b", Matcher.quoteReplacement(entry.getValue()));
        }

        // Fix standalone "i" -> "I"
        result = result.replaceAll("\\bi\\b", "I");

        return result;
    }

    /**
     * Check if a hex color code is valid
     */
    public static boolean isValidHexColor(String hex) {
        if (hex == null || hex.length() != 7 || !hex.startsWith("#")
                || hex.charAt(1) == '+' || hex.charAt(1) == '-') {
            return false;
        }

        try {
            // Six hex digits fit in an int (max 0xFFFFFF), so parse failure only means non-hex
            // characters; a leading sign, which would still parse, is refused above.
            Integer.parseInt(hex.substring(1), 16);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Strip all formatting codes
     */
    public static String stripFormatting(String message) {
        if (message == null) return "";

        String result = message;

        // Remove hex colors
        result = result.replaceAll("#[0-9a-fA-F]{6}>>?#?[0-9a-fA-F]{6}?", "");
        result = result.replaceAll("#[0-9a-fA-F]{6}", "");

        // Remove legacy color codes
        result = result.replaceAll("§[0-9a-fklmnorx]", "");

        return result;
    }
}
