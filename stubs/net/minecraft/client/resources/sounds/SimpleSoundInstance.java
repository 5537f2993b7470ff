// Stand-in for Minecraft 1.20.1 (host): a sound played once at a place.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.*;

public class SimpleSoundInstance implements SoundInstance {
	public final SoundEvent sound;
	public final double x, y, z;
	public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, net.minecraft.util.RandomSource random, double x, double y, double z) {
		this.sound = sound; this.x = x; this.y = y; this.z = z;
	}
}
