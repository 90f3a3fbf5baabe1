// Stand-in for the host's SimpleChannel: only what the mod uses.
package net.minecraftforge.network;

public class SimpleChannel {

    public static class MessageBuilder<MSG> {
    }
}
