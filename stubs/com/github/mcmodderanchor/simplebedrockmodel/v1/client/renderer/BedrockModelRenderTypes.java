// Stand-in for the bedrock model library.
package com.github.mcmodderanchor.simplebedrockmodel.v1.client.renderer;

import com.mojang.blaze3d.vertex.*;
import net.minecraft.client.renderer.*;

public final class BedrockModelRenderTypes {
	public static RenderType polyMeshCutout(net.minecraft.resources.ResourceLocation texture) {
		return RenderType.create("poly_mesh_cutout", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.TRIANGLES, 256, true, false, new RenderType.CompositeState(null, new RenderStateShard.TextureStateShard(texture, false, false)));
	}
}
