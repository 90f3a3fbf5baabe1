// Stand-in for the host's DynamicOps: the format a codec reads and writes (only JSON here).
package com.mojang.serialization;

/**
 * Declares no methods, while the library's interface declares the operations a codec reads and
 * writes values through.
 */
public interface DynamicOps<T> {
}
