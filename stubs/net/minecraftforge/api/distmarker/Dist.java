// Stand-in for Forge 47 (host).
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT }
