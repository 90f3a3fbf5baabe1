// Stand-in for the host's BoolArgumentType: only what the mod uses.
package com.mojang.brigadier.arguments;

public class BoolArgumentType implements ArgumentType<Boolean> {
}
