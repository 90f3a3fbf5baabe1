// Stand-in for the host's Style: only what the mod uses.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Holds only a colour and five flags, with the colour as a packed RGB value; Minecraft's Style
 * also has click, hover, insertion and font, and stores its colour as a TextColor.
 */
public record Style(Integer color, boolean bold, boolean italic, boolean underlined, boolean strikethrough, boolean obfuscated) {
    public static final Style EMPTY = new Style(null, false, false, false, false, false);

    public Style withColor(int rgb) {
        return new Style(rgb, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withColor(ChatFormatting format) {
        return new Style(format.getColor(), bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withBold(boolean on) {
        return new Style(color, on, italic, underlined, strikethrough, obfuscated);
    }

    public Style withItalic(boolean on) {
        return new Style(color, bold, on, underlined, strikethrough, obfuscated);
    }

    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case UNDERLINE -> new Style(color, bold, italic, true, strikethrough, obfuscated);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated);
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true);
            case RESET -> EMPTY;
            default -> withColor(f);
        };
    }

    public boolean isEmpty() {
        return equals(EMPTY);
    }
}
