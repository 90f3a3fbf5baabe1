// Stand-in for the host's ArgumentBuilder: only what the mod uses.
package com.mojang.brigadier.builder;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
}
