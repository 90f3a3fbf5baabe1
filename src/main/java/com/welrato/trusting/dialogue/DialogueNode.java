/*
 * Defines one dialogue node and its codec. Decoding fills in defaults for optional fields, picks a
 * colour from the speaker's name when none is given, and copies the options list. BUNDLE_CODEC
 * reads a list of such nodes.
 */
package com.welrato.trusting.dialogue;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Locale;

/**
 * One beat in a branching dialogue tree.
 */
public record DialogueNode(
        String id,
        String speaker,
        int speakerColor,
        String text,
        String onEnter,
        List<DialogueOption> options
) {
    /**
     * Speaker colours are written as hex ints with FF as the top byte. resolveSpeakerColor falls
     * back to COLOR_NARRATOR.
     */
    public static final int COLOR_REN = 0xFFFF6A2B;
    public static final int COLOR_ORRIN = 0xFFFFD15C;
    public static final int COLOR_DAX = 0xFF6BA4D9;
    public static final int COLOR_SERA = 0xFF38C9B0;
    public static final int COLOR_VARGO = 0xFFC94444;
    public static final int COLOR_VILLAGER = 0xFF9AD07A;
    public static final int COLOR_NARRATOR = 0xFFD4DAE6;

    /**
     * A speaker_color of 0, or none at all, is replaced by resolveSpeakerColor(speaker), so 0
     * itself is never kept after decoding. on_enter defaults to an empty string and options to an
     * empty list.
     */
    public static final Codec<DialogueNode> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("id").forGetter(DialogueNode::id),
            Codec.STRING.fieldOf("speaker").forGetter(DialogueNode::speaker),
            Codec.INT.optionalFieldOf("speaker_color", 0).forGetter(DialogueNode::speakerColor),
            Codec.STRING.fieldOf("text").forGetter(DialogueNode::text),
            Codec.STRING.optionalFieldOf("on_enter", "").forGetter(DialogueNode::onEnter),
            DialogueOption.CODEC.listOf().optionalFieldOf("options", List.of()).forGetter(DialogueNode::options)
    ).apply(instance, (id, speaker, color, text, onEnter, options) ->
            new DialogueNode(
                    id,
                    speaker,
                    color == 0 ? resolveSpeakerColor(speaker) : color,
                    text,
                    onEnter,
                    List.copyOf(options)
            )
    ));

    /**
     * Expects an object whose "nodes" field holds the array of nodes.
     */
    public static final Codec<List<DialogueNode>> BUNDLE_CODEC =
            CODEC.listOf().fieldOf("nodes").codec();

    /**
     * Tests case-insensitive substrings in a fixed order and returns the first hit. For example,
     * "Sera" lowers to "sera", misses the ren, cinder, orrin, dax and tidecaller tests, and
     * returns COLOR_SERA. A null or unmatched speaker gets COLOR_NARRATOR.
     */
    public static int resolveSpeakerColor(String speaker) {
        if (speaker == null) {
            return COLOR_NARRATOR;
        }
        String lower = speaker.toLowerCase(Locale.ROOT);
        if (lower.contains("ren") || lower.contains("cinder")) {
            return COLOR_REN;
        }
        if (lower.contains("orrin")) {
            return COLOR_ORRIN;
        }
        if (lower.contains("dax") || lower.contains("tidecaller")) {
            return COLOR_DAX;
        }
        if (lower.contains("sera")) {
            return COLOR_SERA;
        }
        if (lower.contains("vargo") || lower.contains("emberwarden")) {
            return COLOR_VARGO;
        }
        if (lower.contains("alden") || lower.contains("mira") || lower.contains("rowan")
                || lower.contains("corin") || lower.contains("bram") || lower.contains("elin")
                || lower.contains("tarek") || lower.contains("villager")) {
            return COLOR_VILLAGER;
        }
        return COLOR_NARRATOR;
    }
}
