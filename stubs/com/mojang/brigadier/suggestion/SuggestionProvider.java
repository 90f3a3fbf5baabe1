// Stand-in for the host's SuggestionProvider: only what the mod uses.
package com.mojang.brigadier.suggestion;

public interface SuggestionProvider<S> {
}
