package com.example.sbwhelldiver.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Supplier;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;

/** A tesla tower's arc and plasma render types, with the core shaders tesla_arc and tesla_plasma once loaded. */
public final class TeslaRenderTypes {
	private static ShaderInstance arc, plasma;
	public static final RenderType ARC = type("sbw_helldiver_tesla_arc", () -> arc);
	public static final RenderType PLASMA = type("sbw_helldiver_tesla_plasma", () -> plasma);

	private TeslaRenderTypes() {}
	private static RenderType type(String name, Supplier<ShaderInstance> shader) {
		return RenderType.create(name, DefaultVertexFormat.f_85818_, VertexFormat.Mode.QUADS, 256, false, true,
				RenderType.CompositeState.builder().setShaderState(new RenderStateShard.ShaderStateShard(shader)).createCompositeState(false));
	}
	/** Called by the mod from RegisterShadersEvent. */
	public static void setArcShader(ShaderInstance loaded) { arc = loaded; }
	public static void setPlasmaShader(ShaderInstance loaded) { plasma = loaded; }
}
