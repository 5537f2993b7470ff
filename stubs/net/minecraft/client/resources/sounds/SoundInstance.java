// Stand-in for Minecraft 1.20.1 (host): a sound the client plays.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {}
