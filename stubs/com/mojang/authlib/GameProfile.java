// Stand-in for the host's GameProfile: only what the mod uses.
package com.mojang.authlib;

public class GameProfile {
}
