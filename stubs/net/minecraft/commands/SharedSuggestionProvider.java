// Stand-in for the host's SharedSuggestionProvider: only what the mod uses.
package net.minecraft.commands;

public interface SharedSuggestionProvider {
}
