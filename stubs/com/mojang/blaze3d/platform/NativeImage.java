// Stand-in for Minecraft 1.20.1.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.*;

public class NativeImage implements AutoCloseable {
	private final BufferedImage image;
	private NativeImage(BufferedImage image) { this.image = image; }
	public static NativeImage read(InputStream in) throws IOException {
		BufferedImage image = javax.imageio.ImageIO.read(in);
		if (image == null) throw new IOException("Not an image");
		return new NativeImage(image);
	}
	public int m_84985_(int x, int y) { int p = image.getRGB(x, y); return p & 0xFF00FF00 | (p >> 16 & 0xFF) | (p & 0xFF) << 16; }
	public int m_84982_() { return image.getWidth(); }
	public int m_85084_() { return image.getHeight(); }
	/**
	 * Frees nothing, unlike Minecraft, where close releases the native pixel memory.
	 */
	@Override public void close() {}
}
