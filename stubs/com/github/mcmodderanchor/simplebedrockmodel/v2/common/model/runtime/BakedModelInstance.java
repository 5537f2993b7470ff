// Stand-in for the bedrock model library.
package com.github.mcmodderanchor.simplebedrockmodel.v2.common.model.runtime;

import com.github.mcmodderanchor.simplebedrockmodel.v2.common.model.baked.BedrockModelBaker;
import com.mojang.blaze3d.vertex.*;
import com.mojang.math.Axis;
import java.util.*;
import net.minecraft.client.renderer.*;
import org.joml.*;

public class BakedModelInstance {
	public static final class Bone {
		final BedrockModelBaker.BoneData data;
		final List<Bone> children = new ArrayList<>();
		public boolean visible = true;
		Bone(BedrockModelBaker.BoneData data) { this.data = data; }
	}
	private final Map<String, Bone> bones = new LinkedHashMap<>();
	private final List<Bone> roots = new ArrayList<>();

	public BakedModelInstance(BedrockModelBaker.BakedModel baked) {
		for (BedrockModelBaker.BoneData data : baked.bones()) bones.put(data.name(), new Bone(data));
		for (Bone bone : bones.values()) {
			Bone parent = bone.data.parent() == null ? null : bones.get(bone.data.parent());
			(parent == null ? roots : parent.children).add(bone);
		}
	}
	public Bone getBone(String name) { return bones.get(name); }

	public void renderToBuffer(PoseStack pose, MultiBufferSource buffers, RenderType cubes, RenderType polyMeshes, int light, int overlay) {
		VertexConsumer out = buffers.m_6299_(cubes);
		for (Bone bone : roots) render(bone, pose, out, light, overlay);
	}

	private void render(Bone bone, PoseStack pose, VertexConsumer out, int light, int overlay) {
		if (!bone.visible) return;
		Vector3f p = bone.data.pivot(), r = bone.data.rotation(), at = new Vector3f(), n = new Vector3f();
		pose.pushPose();
		pose.m_85837_(p.x, p.y, p.z);
		pose.mulPose(Axis.ZP.rotation(r.z));
		pose.mulPose(Axis.YP.rotation(r.y));
		pose.mulPose(Axis.XP.rotation(r.x));
		pose.m_85837_(-p.x, -p.y, -p.z);
		PoseStack.Pose last = pose.m_85850_();
		for (float[] f : bone.data.faces()) {
			last.normal().transform(n.set(f[20], f[21], f[22]));
			for (int k = 0; k < 20; k += 5) {
				last.pose().transformPosition(at.set(f[k], f[k + 1], f[k + 2]));
				out.m_5954_(at.x, at.y, at.z, 1f, 1f, 1f, 1f, f[k + 3], f[k + 4], overlay, light, n.x, n.y, n.z);
			}
		}
		for (Bone child : bone.children) render(child, pose, out, light, overlay);
		pose.popPose();
	}
}
