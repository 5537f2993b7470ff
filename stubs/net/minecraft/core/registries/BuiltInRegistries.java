// Stand-in for Minecraft 1.20.1.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;

public final class BuiltInRegistries {
	/**
	 * This registry starts empty, without Minecraft's built-in entries.
	 */
	public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(new ResourceLocation("minecraft", "pig"));
	public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(null);
}
