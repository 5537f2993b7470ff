package com.example.sbwhelldiver.entity

import kotlin.math.*
import net.minecraft.world.phys.*

/** Blast falloff measured to a target's hitbox. */
object SentryExplosion {
    /** Distance from [p] to the nearest point of [box]; 0 inside it. */
    fun distanceToBody(p: Vec3, box: AABB): Double {
        val dx = max(0.0, max(box.minX - p.x, p.x - box.maxX))
        val dy = max(0.0, max(box.minY - p.y, p.y - box.maxY))
        val dz = max(0.0, max(box.minZ - p.z, p.z - box.maxZ))
        return sqrt(dx * dx + dy * dy + dz * dz)
    }

    /** Full [damage] up to [inner], falling linearly to 0 at [outer], 0 beyond. */
    fun damageAt(dist: Double, damage: Float, inner: Double, outer: Double): Float = when {
        dist <= inner -> damage
        dist >= outer -> 0f
        else -> (damage * (outer - dist) / (outer - inner)).toFloat()
    }
}
