// Stand-in for the host mod: hurt that is not stopped by the victim's hurt cooldown.
package com.atsuishio.superbwarfare.tools

import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.Entity

fun Entity.forceHurt(source: DamageSource, amount: Float) {
    invulnerableTime = 0
    hurt(source, amount)
}
