// Stand-in for Forge 47 (host).
package net.minecraftforge.eventbus.api;

public enum EventPriority { NORMAL, LOWEST }
