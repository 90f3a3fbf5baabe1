// Stand-in for the host's IntegerArgumentType: only what the mod uses.
package com.mojang.brigadier.arguments;

public class IntegerArgumentType implements ArgumentType<Integer> {
}
