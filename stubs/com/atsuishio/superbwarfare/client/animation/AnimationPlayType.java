// Stand-in for the host mod.
package com.atsuishio.superbwarfare.client.animation;

public enum AnimationPlayType { PLAY_ONCE_HOLD }
