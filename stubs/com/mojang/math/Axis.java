// Stand-in for the host's Axis: only what the mod uses.
package com.mojang.math;

public interface Axis {
}
