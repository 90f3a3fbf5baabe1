// Stand-in for the host's ServerBossEvent: only what the mod uses.
package net.minecraft.server.level;

import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
}
