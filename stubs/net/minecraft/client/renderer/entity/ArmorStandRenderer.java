// Stand-in for the host's ArmorStandRenderer: only what the mod uses.
package net.minecraft.client.renderer.entity;

public class ArmorStandRenderer {
}
