/*
 * Holds the shield's render type and the shader it draws with. ENERGY is built at class load with
 * a shader supplier that reads the field on each use, so setShader can fill the field in later and
 * every later draw picks up the new instance. Until then the supplier gives null.
 */
package com.example.sbwhelldiver.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;

/** The shield's render type, with the core shader shield_energy once loaded. */
public final class ShieldRenderTypes {
	private static ShaderInstance shader;
	/**
	 * Quads in format f_85818_, with a 256-byte buffer, no crumbling and sorting on upload.
	 */
	public static final RenderType ENERGY = RenderType.create("sbw_helldiver_shield_energy", DefaultVertexFormat.f_85818_, VertexFormat.Mode.QUADS, 256, false, true,
			RenderType.CompositeState.builder().setShaderState(new RenderStateShard.ShaderStateShard(ShieldRenderTypes::shader)).createCompositeState(false));

	private ShieldRenderTypes() {}
	public static ShaderInstance shader() { return shader; }
	/** Called by the mod from RegisterShadersEvent. */
	public static void setShader(ShaderInstance loaded) { shader = loaded; }
}
