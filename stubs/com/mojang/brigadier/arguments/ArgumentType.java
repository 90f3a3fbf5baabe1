// Stand-in for the host's ArgumentType: only what the mod uses.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
}
