// Stand-in for the host's MutableComponent: only what the mod uses.
package net.minecraft.network.chat;

public class MutableComponent implements Component {
}
