// Stand-in for Minecraft 1.20.1 (host): a network packet for listener type T.
package net.minecraft.network.protocol;

public interface Packet<T> {}
