// Stand-in for the bedrock model library.
package com.github.mcmodderanchor.simplebedrockmodel.v2.common.model.baked;

import java.util.Set;

public record BakerOptions(Set<String> animatedBones) {
	public static BakerOptions ofAnimatedBones(Set<String> bones) { return new BakerOptions(bones); }
}
