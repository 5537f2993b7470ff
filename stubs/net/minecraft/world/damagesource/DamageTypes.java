// Stand-in for Minecraft 1.20.1.
package net.minecraft.world.damagesource;

import java.util.Set;
import static net.minecraft.tags.DamageTypeTags.*;

public final class DamageTypes {
	public static final DamageType EXPLOSION = new DamageType("explosion", Set.of(IS_EXPLOSION)), IN_FIRE = new DamageType("inFire", Set.of(IS_FIRE)),
			ON_FIRE = new DamageType("onFire", Set.of(IS_FIRE)), LIGHTNING_BOLT = new DamageType("lightningBolt", Set.of()), MAGIC = new DamageType("magic", Set.of());
}
