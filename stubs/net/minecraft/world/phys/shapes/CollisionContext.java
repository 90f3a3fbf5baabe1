// Stand-in for the host's CollisionContext: only what the mod uses.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
}
