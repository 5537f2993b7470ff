// Stand-in for the host mod.
package com.atsuishio.superbwarfare.tools

import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.Entity

fun Entity.forceHurt(source: DamageSource, amount: Float) {
    invulnerableTime = 0
    hurt(source, amount)
}
