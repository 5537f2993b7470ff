// Stand-in for the host mod: an entity's animation state on the client.
package com.atsuishio.superbwarfare.client.animation;

public class AnimationInstance {
	private final AnimationContext context = new AnimationContext();
	public AnimationContext getContext() { return context; }
}
