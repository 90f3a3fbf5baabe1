// Stand-in for the host's DeferredRegister: only what the mod uses.
package net.minecraftforge.registries;

public class DeferredRegister<T> {
}
