// Stand-in for the host's Mod: only what the mod uses.
package net.minecraftforge.fml.common;

public @interface Mod {

    public @interface EventBusSubscriber {

        public enum Bus {
            FORGE, MOD;
        }
    }
}
