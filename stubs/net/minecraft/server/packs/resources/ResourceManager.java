// Stand-in for Minecraft 1.20.1.
package net.minecraft.server.packs.resources;

import java.io.*;

@FunctionalInterface
public interface ResourceManager extends ResourceProvider {
	ResourceManager CLASSPATH = location -> {
		String path = "assets/" + location.getNamespace() + "/" + location.getPath();
		InputStream in = ResourceManager.class.getClassLoader().getResourceAsStream(path);
		if (in == null) throw new FileNotFoundException(path);
		return in;
	};
}
