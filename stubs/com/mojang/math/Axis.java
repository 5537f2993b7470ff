// Stand-in for Minecraft 1.20.1.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
	Axis XP = a -> new Quaternionf().rotationX(a), YP = a -> new Quaternionf().rotationY(a), ZP = a -> new Quaternionf().rotationZ(a);
	Quaternionf rotation(float radians);
	default Quaternionf rotationDegrees(float degrees) { return rotation((float) Math.toRadians(degrees)); }
}
