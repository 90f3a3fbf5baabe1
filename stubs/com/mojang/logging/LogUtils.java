// Stand-in for the host's LogUtils: only what the mod uses.
package com.mojang.logging;

public class LogUtils {
}
