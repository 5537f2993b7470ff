// Stand-in for Minecraft 1.20.1.
package net.minecraft.server.packs.resources;

import java.io.*;
import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
	InputStream m_215595_(ResourceLocation location) throws IOException;
	default InputStream open(ResourceLocation location) throws IOException { return m_215595_(location); }
	default BufferedReader openAsReader(ResourceLocation location) throws IOException { return new BufferedReader(new InputStreamReader(open(location), java.nio.charset.StandardCharsets.UTF_8)); }
}
