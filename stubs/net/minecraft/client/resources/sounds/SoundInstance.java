// Stand-in for Minecraft 1.20.1.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {}
