// Stand-in for Minecraft 1.20.1.
package net.minecraft.client.renderer;

public abstract class RenderStateShard {
	/**
	 * These records only hold their arguments; in Minecraft, shader and texture shards also apply
	 * that state when a render type is drawn.
	 */
	public record ShaderStateShard(java.util.function.Supplier<ShaderInstance> shader) {}
	public record TextureStateShard(net.minecraft.resources.ResourceLocation texture, boolean blur, boolean mipmap) {}
}
