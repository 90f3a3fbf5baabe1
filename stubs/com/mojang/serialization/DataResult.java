// Stand-in for the host's DataResult: only what the mod uses.
package com.mojang.serialization;

public class DataResult<R> {
}
