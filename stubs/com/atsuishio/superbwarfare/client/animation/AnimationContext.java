// Stand-in for the host mod: plays and stops named animations; `playing` tells what runs and how.
package com.atsuishio.superbwarfare.client.animation;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnimationContext {
	public final Map<String, AnimationPlayType> playing = new LinkedHashMap<>();
	public void playAnimation(String name, AnimationPlayType type, int fade) { playing.put(name, type); }
	public void stopAnimation(String name, int fade) { playing.remove(name); }
}
