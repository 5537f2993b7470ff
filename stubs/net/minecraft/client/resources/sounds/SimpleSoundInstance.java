// Stand-in for Minecraft 1.20.1.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.*;

public class SimpleSoundInstance implements SoundInstance {
	public final SoundEvent sound;
	/**
	 * Only the sound is kept, and the other arguments are ignored.
	 */
	public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, net.minecraft.util.RandomSource random, double x, double y, double z) { this.sound = sound; }
}
