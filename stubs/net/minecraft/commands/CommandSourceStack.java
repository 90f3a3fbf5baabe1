// Stand-in for the host's CommandSourceStack: only what the mod uses.
package net.minecraft.commands;

public class CommandSourceStack implements SharedSuggestionProvider {
}
