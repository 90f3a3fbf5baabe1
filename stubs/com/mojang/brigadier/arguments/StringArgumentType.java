// Stand-in for the host's StringArgumentType: only what the mod uses.
package com.mojang.brigadier.arguments;

public class StringArgumentType implements ArgumentType<String> {
}
