/*
 * Reads the sound cues of every animation in the shield generator's animation file, and turns each
 * schedule call into pending cues that come due in client ticks. tick advances the shared tick
 * counter, drops the cues and sounds of removed entities and fires what is due. schedule also
 * fires at once, so cues at time zero play in the same call. playing keeps the latest instance per
 * entity and sound, which lets a new play or stopMatching stop the one before it.
 */
package com.example.sbwhelldiver.client

import com.example.sbwhelldiver.init.ModSounds
import com.google.gson.*
import net.minecraft.client.Minecraft
import net.minecraft.client.resources.sounds.*
import net.minecraft.resources.ResourceLocation
import net.minecraft.sounds.SoundSource
import net.minecraft.util.RandomSource
import net.minecraft.world.entity.Entity
import kotlin.math.roundToLong

/** Plays an animation's timed sound effects at an entity (looping ones every animation_length); [tick] each client tick. */
object SoundTimeline {
    private class Timeline(val length: Long, val loop: Boolean, val cues: List<Pair<Long, String>>)
    private class Cue(val entity: Entity, val sound: String, var due: Long, val period: Long)

    /**
     * Loaded on the first schedule and kept from then on. An animation without sound_effects has
     * no cues, and one without animation_length has length 0.
     */
    private val timelines: Map<String, Timeline> by lazy {
        Minecraft.getInstance().resourceManager.openAsReader(ResourceLocation("sbw_helldiver", "animations/shield_generator.animation.json")).use { reader ->
            JsonParser.parseReader(reader).asJsonObject.getAsJsonObject("animations").entrySet().associate { (name, value) ->
                val a = value.asJsonObject
                val sounds = a.getAsJsonObject("sound_effects") ?: JsonObject()
                name to Timeline(ticks(a.get("animation_length")?.asDouble ?: 0.0), a.get("loop")?.asBoolean == true,
                    sounds.entrySet().map { (time, effect) -> ticks(time.toDouble()) to effect.asJsonObject.get("effect").asString })
            }
        }
    }
    private val pending = ArrayList<Cue>()
    /** The latest instance of each sound per entity, so a stop reaches it. */
    private val playing = LinkedHashMap<Pair<Entity, String>, SoundInstance>()
    private var now = 0L

    /**
     * Twenty ticks per second, rounded, so 0.35 s is 7 ticks.
     */
    private fun ticks(seconds: Double) = (seconds * 20).roundToLong()

    fun schedule(entity: Entity, animation: String) {
        val timeline = timelines[animation] ?: return
        for ((time, sound) in timeline.cues)
            // A looping cue repeats every animation length, at least one tick. For example, with a
            // length of 2.0 s, a cue at 0.5 s scheduled at tick 100 comes due at 110, 150 and 190.
            // Non-looping cues get period 0 and fire once.
            pending.add(Cue(entity, sound, now + time, if (timeline.loop) timeline.length.coerceAtLeast(1) else 0))
        fire()
    }

    fun stopMatching(entity: Entity, matches: (String) -> Boolean) {
        pending.removeIf { it.entity === entity && matches(it.sound) }
        playing.entries.removeIf { (key, sound) ->
            (key.first === entity && matches(key.second)).also { if (it) Minecraft.getInstance().soundManager.stop(sound) }
        }
    }

    /** Advances the timelines by one tick; an entity that is gone has its sounds stopped. */
    fun tick() {
        ++now
        (pending.map { it.entity } + playing.keys.map { it.first }).filter { it.isRemoved }.distinct()
            .forEach { stopMatching(it) { true } }
        fire()
    }

    private fun fire() {
        // Filtering into a copy lets the loop remove cues from pending as it goes.
        val due = pending.filter { it.due <= now }
        for (cue in due) {
            // A sound with no event registered under its name plays nothing, but its cue is still
            // advanced or removed.
            ModSounds.EVENTS[cue.sound]?.get()?.let { event ->
                val sound = SimpleSoundInstance(event, SoundSource.BLOCKS, 1f, 1f, RandomSource.create(), cue.entity.x, cue.entity.y, cue.entity.z)
                // The sound stays where the entity stood when it fired; a previous instance of the
                // same sound on the same entity is stopped.
                playing.put(cue.entity to cue.sound, sound)?.let { Minecraft.getInstance().soundManager.stop(it) }
                Minecraft.getInstance().soundManager.play(sound)
            }
            // A late looping cue moves on by one period only, so it catches up one play per call
            // rather than all at once.
            if (cue.period > 0) cue.due += cue.period else pending.remove(cue)
        }
    }
}
