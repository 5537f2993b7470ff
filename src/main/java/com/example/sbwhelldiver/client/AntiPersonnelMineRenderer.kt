/*
 * Draws anti-personnel mines from baked Bedrock model meshes and rebuilds those meshes whenever
 * client resources reload. On reload, Model loads one texture per kind and three geometry files
 * per kind (full detail plus two simplified levels). It bakes each geometry twice: with the four
 * trigger rods hidden and with them shown. The results are cached in meshes under (kind, level of
 * detail, armed). The renderer only reads that cache, picking an entry by camera distance and the
 * entity's armed flag, so nothing is drawn until a reload has filled it.
 */
package com.example.sbwhelldiver.client

import com.example.sbwhelldiver.entity.AntiPersonnelMineEntity
import com.github.mcmodderanchor.simplebedrockmodel.v1.common.resource.GsonUtil
import com.github.mcmodderanchor.simplebedrockmodel.v1.common.resource.pojo.BedrockModelPOJO
import com.github.mcmodderanchor.simplebedrockmodel.v2.common.model.baked.BakerOptions
import com.github.mcmodderanchor.simplebedrockmodel.v2.common.model.baked.BedrockModelBaker
import com.github.mcmodderanchor.simplebedrockmodel.v2.common.model.runtime.BakedModelInstance
import com.mojang.blaze3d.platform.NativeImage
import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.packs.resources.ResourceManager
import net.minecraft.server.packs.resources.ResourceManagerReloadListener
import net.minecraft.util.Mth

/**
 * Renders each mine as a cached mesh, rotated to the entity's interpolated yaw and scaled to 0.62.
 */
class AntiPersonnelMineRenderer(context: EntityRendererProvider.Context) : EntityRenderer<AntiPersonnelMineEntity>(context) {
    init { shadowRadius = 0.16f }
    /**
     * getValue cannot miss here, because textures is built from every Kind entry.
     */
    override fun getTextureLocation(entity: AntiPersonnelMineEntity): ResourceLocation = Model.textures.getValue(entity.kind)
    override fun render(entity: AntiPersonnelMineEntity, yaw: Float, partial: Float, pose: PoseStack, buffers: MultiBufferSource, light: Int) {
        // Level of detail chosen by squared distance to the camera (beyond 14 and 6 blocks)
        val distance = entity.position().distanceToSqr(Minecraft.getInstance().gameRenderer.mainCamera.position)
        // Comparing squared distances avoids a square root; for example, a mine 10 blocks away
        // gives 100, which is above 36 but not 196, so it uses lod 1.
        val lod = if (distance > 196.0) 2 else if (distance > 36.0) 1 else 0
        // Until a reload has baked meshes, or for a kind with no baked mesh, the mine is silently
        // skipped.
        val mesh = Model.meshes[Triple(entity.kind, lod, entity.armed)] ?: return
        pose.pushPose()
        // Yaw is interpolated between the previous and current tick with the partial tick, so
        // rotation stays smooth between ticks.
        pose.mulPose(Axis.YP.rotationDegrees(180f - Mth.rotLerp(partial, entity.yRotO, entity.yRot)))
        pose.scale(0.62f, 0.62f, 0.62f)
        val consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(entity)))
        mesh.render(pose, consumer, light, true)
        // The drawn entity is reported to MinefieldClientScene while the mine's pose transform is
        // still on the stack.
        MinefieldClientScene.renderedMine(entity)
        // The pose is popped before super.render, so the base renderer's extras are not rotated or
        // scaled with the mesh.
        pose.popPose()
        super.render(entity, yaw, partial, pose, buffers, light)
    }

    /**
     * Holds the texture map and the caches that the reload fills; render depends on meshes being
     * populated by this listener.
     */
    object Model : ResourceManagerReloadListener {
        /**
         * Any kind not matched explicitly, ANTI_TANK included, falls through to the anti-tank
         * texture.
         */
        val textures: Map<AntiPersonnelMineEntity.Kind, ResourceLocation> = AntiPersonnelMineEntity.Kind.entries.associateWith { kind -> ResourceLocation("sbw_helldiver", "textures/bedrock/misc/${when (kind) {
            AntiPersonnelMineEntity.Kind.PERSONNEL -> "contact_mine"
            AntiPersonnelMineEntity.Kind.INCENDIARY -> "incendiary_mine"
            AntiPersonnelMineEntity.Kind.GAS -> "gas_mine"
            else -> "anti_tank_mine" } }.png") }
        val meshes: MutableMap<Triple<AntiPersonnelMineEntity.Kind, Int, Boolean>, CachedMineMesh> = LinkedHashMap()
        val instances: MutableMap<AntiPersonnelMineEntity.Kind, BakedModelInstance> = LinkedHashMap()
        val lods: MutableMap<Pair<Int, AntiPersonnelMineEntity.Kind>, BakedModelInstance> = LinkedHashMap()

        override fun onResourceManagerReload(resources: ResourceManager) {
            // All caches are cleared first so that entries from the previous resource set cannot
            // survive a reload.
            instances.clear(); lods.clear(); meshes.clear(); MountedMineRenderer.reload(resources)
            // A kind missing from this list gets no meshes, so render skips it.
            listOf(AntiPersonnelMineEntity.Kind.PERSONNEL to "contact_mine", AntiPersonnelMineEntity.Kind.INCENDIARY to "incendiary_mine", AntiPersonnelMineEntity.Kind.GAS to "gas_mine", AntiPersonnelMineEntity.Kind.ANTI_TANK to "anti_tank_mine").forEach { (kind, name) ->
                resources.open(textures.getValue(kind)).use { stream -> NativeImage.read(stream).use { image ->
                    for (lod in 0..2) {
                        // Level 0 reads the plain file name and levels 1 and 2 add a _lodN suffix.
                        // The trigger_rod bones are declared animated so their visibility can be
                        // switched before baking.
                        val model = resources.openAsReader(ResourceLocation("sbw_helldiver", "models/bedrock/misc/$name${if (lod == 0) "" else "_lod$lod"}.geo.json")).use { BakedModelInstance(BedrockModelBaker.bake(GsonUtil.CLIENT_GSON.fromJson(it, BedrockModelPOJO::class.java), BakerOptions.ofAnimatedBones((1..4).map { number -> "trigger_rod_$number" }.toSet()))) }
                        if (lod == 0) instances[kind] = model else lods[lod to kind] = model
                        // Bake one mesh with the trigger rods hidden and one with them shown
                        for (armed in listOf(false, true)) {
                            // The same model instance is mutated for both bakes; after the loop
                            // its rods are left visible, because true is baked last.
                            for (number in 1..4) model.getBone("trigger_rod_$number")?.let { it.visible = armed }
                            meshes[Triple(kind, lod, armed)] = CachedMineMesh.bake(model, image, kind.ordinal)
                        }
                    }
                } }
            }
        }
    }

    companion object {
        val GEOMETRY = ResourceLocation("sbw_helldiver", "models/bedrock/misc/contact_mine.geo.json")
        val TEXTURE = ResourceLocation("sbw_helldiver", "textures/bedrock/misc/contact_mine.png")
    }
}
