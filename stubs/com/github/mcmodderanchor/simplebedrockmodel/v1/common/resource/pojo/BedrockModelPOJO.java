// Stand-in for the bedrock model library.
package com.github.mcmodderanchor.simplebedrockmodel.v1.common.resource.pojo;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class BedrockModelPOJO {
	@SerializedName("minecraft:geometry") public List<Geometry> geometry;
	public static class Geometry { public Description description; public List<Bone> bones; }
	public static class Description { @SerializedName("texture_width") public int textureWidth; @SerializedName("texture_height") public int textureHeight; }
	public static class Bone { public String name, parent; public float[] pivot, rotation; public List<Cube> cubes; }
	public static class Cube { public float[] origin, size, uv; public float inflate; public boolean mirror; }
}
