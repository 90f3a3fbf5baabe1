// Stand-in for the host's Tags: only what the mod uses.
package net.minecraftforge.common;

public class Tags {

    public static class Items {
    }
}
