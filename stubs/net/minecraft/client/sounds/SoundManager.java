// Stand-in for Minecraft 1.20.1.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
	public final java.util.List<SoundInstance> played = new java.util.ArrayList<>(), playing = new java.util.ArrayList<>();
	/**
	 * The sound is recorded in lists instead of being played as audio.
	 */
	public void play(SoundInstance sound) { played.add(sound); playing.add(sound); }
	public void stop(SoundInstance sound) { playing.remove(sound); }
}
