// Stand-in for the host's CommandDispatcher: only what the mod uses.
package com.mojang.brigadier;

public class CommandDispatcher<S> {
}
