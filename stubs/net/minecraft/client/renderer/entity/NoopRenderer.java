// Stand-in for Minecraft 1.20.1.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;

public class NoopRenderer<T extends net.minecraft.world.entity.Entity> extends EntityRenderer<T> {
	public NoopRenderer(EntityRendererProvider.Context context) { super(context); }
	@Override public ResourceLocation getTextureLocation(T entity) { return new ResourceLocation("textures/atlas/blocks.png"); }
}
