// Stand-in for Minecraft 1.20.1 (host): keeps sounds played and playing (no audio).
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
	public final List<SoundInstance> played = new ArrayList<>(), playing = new ArrayList<>();
	public void play(SoundInstance sound) { played.add(sound); playing.add(sound); }
	public void stop(SoundInstance sound) { playing.remove(sound); }
}
