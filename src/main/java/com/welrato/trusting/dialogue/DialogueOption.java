/*
 * Defines a player reply in a dialogue node and its codec. Every field except label is optional
 * and decodes to 0 or an empty string when absent.
 */
package com.welrato.trusting.dialogue;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Player response choice in a dialogue node.
 */
public record DialogueOption(
        String label,
        String nextNodeId,
        int trustDelta,
        String storyChoiceKey,
        String storyChoiceValue,
        String completeObjectiveId,
        String actionId
) {
    public static final Codec<DialogueOption> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("label").forGetter(DialogueOption::label),
            Codec.STRING.optionalFieldOf("next_node", "").forGetter(DialogueOption::nextNodeId),
            Codec.INT.optionalFieldOf("trust_delta", 0).forGetter(DialogueOption::trustDelta),
            Codec.STRING.optionalFieldOf("story_choice_key", "").forGetter(DialogueOption::storyChoiceKey),
            Codec.STRING.optionalFieldOf("story_choice_value", "").forGetter(DialogueOption::storyChoiceValue),
            Codec.STRING.optionalFieldOf("complete_objective", "").forGetter(DialogueOption::completeObjectiveId),
            Codec.STRING.optionalFieldOf("action_id", "").forGetter(DialogueOption::actionId)
    ).apply(instance, DialogueOption::new));

    /**
     * Builds an option with only a label and a target node, using the same 0 and empty-string
     * defaults that the codec gives missing fields.
     */
    public DialogueOption(String label, String nextNodeId) {
        this(label, nextNodeId, 0, "", "", "", "");
    }

    /**
     * Uses the same defaults as the two-argument constructor but also sets an action id, of the
     * kind DialogueActionHandler.execute accepts.
     */
    public static DialogueOption withAction(String label, String nextNodeId, String actionId) {
        return new DialogueOption(label, nextNodeId, 0, "", "", "", actionId);
    }
}
