// Stand-in for the host's CommandContext: only what the mod uses.
package com.mojang.brigadier.context;

public class CommandContext<S> {
}
