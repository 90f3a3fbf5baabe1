// Stand-in for the host's PlayerList: only what the mod uses.
package net.minecraft.server.players;

public class PlayerList {
}
