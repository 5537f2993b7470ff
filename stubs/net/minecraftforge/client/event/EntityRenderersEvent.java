// Stand-in for Forge 47.
package net.minecraftforge.client.event;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.*;

public abstract class EntityRenderersEvent extends net.minecraftforge.eventbus.api.Event {
	public static class RegisterRenderers extends EntityRenderersEvent {
		public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
			// Builds the renderer at once; Forge stores the provider.
			net.minecraft.client.Minecraft.getInstance().renderers.put(type, provider.create(new EntityRendererProvider.Context()));
		}
	}
}
