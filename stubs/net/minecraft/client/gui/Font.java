// Stand-in for the host's Font: only what the mod uses.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.FormattedCharSink;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        // Every character counts as six pixels here. The host's Font adds up each glyph's own
        // width, so widths and wrap points differ from it.
        return text.length() * 6;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(plain(text));
    }

    // The code points that the sequence hands on, as one string.
    static String plain(FormattedCharSequence text) {
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }

    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int max = Math.max(1, maxWidth / 6);
        for (String para : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ")) {
                while (word.length() > max) {
                    if (line.length() > 0) {
                        lines.add(new Line(line.toString()));
                        line.setLength(0);
                    }
                    lines.add(new Line(word.substring(0, max)));
                    word = word.substring(max);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > max) {
                    lines.add(new Line(line.toString()));
                    line.setLength(0);
                }
                line.append(line.length() > 0 ? " " : "").append(word);
            }
            lines.add(new Line(line.toString()));
        }
        return lines;
    }

    public record Line(String text) implements FormattedCharSequence {
        @Override
        public boolean accept(FormattedCharSink sink) {
            for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
                // Every code point goes out with an empty style, so colors and formatting are
                // lost, unlike in the host.
                if (!sink.accept(i, Style.EMPTY, text.codePointAt(i))) {
                    return false;
                }
            }
            return true;
        }
    }
}
