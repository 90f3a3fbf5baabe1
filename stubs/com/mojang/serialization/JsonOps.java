// Stand-in for the host's JsonOps: only what the mod uses.
package com.mojang.serialization;

public class JsonOps {
}
