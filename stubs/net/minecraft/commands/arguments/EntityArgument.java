// Stand-in for the host's EntityArgument: only what the mod uses.
package net.minecraft.commands.arguments;

public class EntityArgument {
}
