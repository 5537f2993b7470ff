// Stand-in for Minecraft 1.20.1 (host).
package net.minecraft.world.entity;

public enum MoverType { SELF }
