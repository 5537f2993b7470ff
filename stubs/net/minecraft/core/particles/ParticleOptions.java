// Stand-in for Minecraft 1.20.1 (host): a particle kind, named for tests.
package net.minecraft.core.particles;

public interface ParticleOptions {
	String name();
}
