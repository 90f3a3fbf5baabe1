// Stand-in for the host's EntityDataSerializers: only what the mod uses.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
    /**
     * These serializers carry no codec here; the game's write and read the value over the network.
     */
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>() {
    };
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() {
    };
    public static final EntityDataSerializer<String> STRING = new EntityDataSerializer<>() {
    };
}
