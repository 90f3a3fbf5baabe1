// Stand-in for the host's SynchedEntityData: only what the mod uses.
package net.minecraft.network.syncher;

public class SynchedEntityData {

    public static class Builder {
    }
}
