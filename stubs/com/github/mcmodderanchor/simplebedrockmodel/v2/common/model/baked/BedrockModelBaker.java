// Stand-in for the bedrock model library.
package com.github.mcmodderanchor.simplebedrockmodel.v2.common.model.baked;

import com.github.mcmodderanchor.simplebedrockmodel.v1.common.resource.pojo.BedrockModelPOJO;
import java.util.*;
import org.joml.Vector3f;

public final class BedrockModelBaker {
	// A face: 4 x (x, y, z, u, v), then the normal.
	public record BoneData(String name, String parent, Vector3f pivot, Vector3f rotation, List<float[]> faces) {}
	public record BakedModel(List<BoneData> bones) {}

	public static BakedModel bake(BedrockModelPOJO pojo, BakerOptions options) {
		BedrockModelPOJO.Geometry geometry = pojo.geometry.get(0);
		List<BoneData> bones = new ArrayList<>();
		for (BedrockModelPOJO.Bone bone : geometry.bones) {
			float[] p = bone.pivot == null ? new float[3] : bone.pivot, r = bone.rotation == null ? new float[3] : bone.rotation;
			List<float[]> faces = new ArrayList<>();
			if (bone.cubes != null) for (BedrockModelPOJO.Cube c : bone.cubes) {
				float[] min = { -c.origin[0] - c.size[0] - c.inflate, c.origin[1] - c.inflate, c.origin[2] - c.inflate }, s = c.size;
				float u = c.uv[0], v = c.uv[1];
				float[][] rects = { { u + s[2] + s[0], v + s[2], s[2], s[1] }, { u, v + s[2], s[2], s[1] }, { u + s[2] + s[0], v, s[0], s[2] }, { u + s[2], v, s[0], s[2] },
						{ u + s[2], v + s[2], s[0], s[1] }, { u + 2 * s[2] + s[0], v + s[2], s[0], s[1] } };
				for (int f = 0; f < 6; f++) {
					int axis = f / 2, a1 = axis == 0 ? 2 : 0, a2 = axis == 1 ? 2 : 1;
					float[] face = new float[23], q = rects[f];
					for (int k = 0; k < 4; k++) {
						float[] at = min.clone();
						at[axis] += f % 2 * (s[axis] + 2 * c.inflate);
						at[a1] += (k == 1 || k == 2 ? 1 : 0) * (s[a1] + 2 * c.inflate);
						at[a2] += (k < 2 ? 1 : 0) * (s[a2] + 2 * c.inflate);
						for (int a = 0; a < 3; a++) face[k * 5 + a] = at[a] / 16f;
						face[k * 5 + 3] = (q[0] + ((k == 1 || k == 2) != c.mirror ? q[2] : 0)) / geometry.description.textureWidth;
						face[k * 5 + 4] = (q[1] + (k < 2 ? 0 : q[3])) / geometry.description.textureHeight;
					}
					face[20 + axis] = f % 2 * 2 - 1;
					faces.add(face);
				}
			}
			bones.add(new BoneData(bone.name, bone.parent, new Vector3f(-p[0], p[1], p[2]).div(16f), new Vector3f(-r[0], -r[1], r[2]).mul((float) Math.PI / 180f), faces));
		}
		return new BakedModel(bones);
	}
}
