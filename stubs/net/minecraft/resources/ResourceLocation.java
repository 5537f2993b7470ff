// Stand-in for Minecraft 1.20.1.
package net.minecraft.resources;

public final class ResourceLocation {
	private final String namespace, path;
	/**
	 * No character check is made here, while Minecraft rejects invalid namespaces and paths.
	 */
	public ResourceLocation(String namespace, String path) { this.namespace = namespace; this.path = path; }
	public ResourceLocation(String id) { this(id.contains(":") ? id.substring(0, id.indexOf(':')) : "minecraft", id.substring(id.indexOf(':') + 1)); }
	public static ResourceLocation m_135820_(String id) { return new ResourceLocation(id); }
	public String getNamespace() { return namespace; }
	public String getPath() { return path; }
	@Override public String toString() { return namespace + ":" + path; }
	@Override public boolean equals(Object o) { return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }
	@Override public int hashCode() { return toString().hashCode(); }
}
