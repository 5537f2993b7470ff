// Stand-in for the host mod.
package com.atsuishio.superbwarfare.client.animation;

public class AnimationContext {
	public final java.util.Map<String, AnimationPlayType> playing = new java.util.LinkedHashMap<>();
	public void playAnimation(String name, AnimationPlayType type, int fade) { playing.put(name, type); }
	public void stopAnimation(String name, int fade) { playing.remove(name); }
}
