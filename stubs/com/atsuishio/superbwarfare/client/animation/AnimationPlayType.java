// Stand-in for the host mod: how an animation plays.
package com.atsuishio.superbwarfare.client.animation;

public enum AnimationPlayType { PLAY_ONCE_HOLD }
