// Stand-in for the host's LookControl: only what the mod uses.
package net.minecraft.world.entity.ai.control;

public class LookControl {
}
