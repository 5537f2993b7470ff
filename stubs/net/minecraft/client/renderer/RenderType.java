// Stand-in for Minecraft 1.20.1.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.*;
import java.util.*;
import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
	private static final Map<ResourceLocation, RenderType> CUTOUT_NO_CULL = new HashMap<>();
	public final String name;
	public final VertexFormat format;
	public final VertexFormat.Mode mode;
	public final CompositeState state;

	private RenderType(String name, VertexFormat format, VertexFormat.Mode mode, CompositeState state) { this.name = name; this.format = format; this.mode = mode; this.state = state; }
	/**
	 * The buffer size, crumbling and sort arguments are ignored here.
	 */
	public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean crumbling, boolean sort, CompositeState state) { return new RenderType(name, format, mode, state); }
	public static RenderType entityCutoutNoCull(ResourceLocation texture) {
		return CUTOUT_NO_CULL.computeIfAbsent(texture, t -> create("entity_cutout_no_cull", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256, true, false, new CompositeState(null, new TextureStateShard(t, false, false))));
	}
	public static RenderType m_110458_(ResourceLocation texture) { return entityCutoutNoCull(texture); }
	public VertexFormat.Mode m_173186_() { return mode; }
	@Override public String toString() { return name + (state.texture == null ? "" : "[" + state.texture.texture() + "]"); }

	public record CompositeState(ShaderStateShard shader, TextureStateShard texture) {
		public static Builder builder() { return new Builder(); }
		public static final class Builder {
			private ShaderStateShard shader;
			public Builder setShaderState(ShaderStateShard shader) { this.shader = shader; return this; }
			/**
			 * This ignores the outline flag; Minecraft's builder also keeps texture, transparency
			 * and other shards.
			 */
			public CompositeState createCompositeState(boolean outline) { return new CompositeState(shader, null); }
		}
	}
}
