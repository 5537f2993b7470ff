// Stand-in for Minecraft 1.20.1.
package net.minecraft.tags;

import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
	public static final TagKey<DamageType> IS_EXPLOSION = new TagKey<>("is_explosion"), IS_FIRE = new TagKey<>("is_fire"),
			BYPASSES_INVULNERABILITY = new TagKey<>("bypasses_invulnerability");
}
