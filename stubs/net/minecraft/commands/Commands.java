// Stand-in for the host's Commands: only what the mod uses.
package net.minecraft.commands;

public class Commands {
}
