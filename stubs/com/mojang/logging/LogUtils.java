// Stand-in for Minecraft 1.20.1.
package com.mojang.logging;

public final class LogUtils {
	/**
	 * This is always the logger named "minecraft", unlike Minecraft, which names the logger after
	 * the calling class.
	 */
	public static org.slf4j.Logger getLogger() { return org.slf4j.LoggerFactory.getLogger("minecraft"); }
}
