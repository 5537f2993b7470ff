// Stand-in for the host mod.
package com.atsuishio.superbwarfare.client.animation;

public class AnimationInstance {
	private final AnimationContext context = new AnimationContext();
	public AnimationContext getContext() { return context; }
}
