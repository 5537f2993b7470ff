// Stand-in for Minecraft 1.20.1 (host).
package net.minecraft.client.resources.sounds;

public interface SoundInstance {}
