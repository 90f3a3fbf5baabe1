// Stand-in for the host's TranslatableContents: only what the mod uses.
package net.minecraft.network.chat.contents;

public class TranslatableContents {
}
