/*
 * Rebuilds the mounted mine mesh from the contact mine's geometry and texture whenever reload is
 * called, and exposes it read-only through mesh.
 */
package com.example.sbwhelldiver.client

import com.github.mcmodderanchor.simplebedrockmodel.v1.common.resource.GsonUtil
import com.github.mcmodderanchor.simplebedrockmodel.v1.common.resource.pojo.BedrockModelPOJO
import com.github.mcmodderanchor.simplebedrockmodel.v2.common.model.baked.*
import com.github.mcmodderanchor.simplebedrockmodel.v2.common.model.runtime.BakedModelInstance
import com.mojang.blaze3d.platform.NativeImage
import net.minecraft.server.packs.resources.ResourceManager

/** The contact mine baked once per resource reload, for mines carried on a mount. */
object MountedMineRenderer {
    var mesh: CachedMineMesh? = null
        private set

    fun reload(resources: ResourceManager) {
        // Cleared first, so if reading or baking throws, mesh stays null rather than keeping the
        // previous reload's mesh.
        mesh = null
        val model = resources.openAsReader(AntiPersonnelMineRenderer.GEOMETRY).use {
            BakedModelInstance(BedrockModelBaker.bake(GsonUtil.CLIENT_GSON.fromJson(it, BedrockModelPOJO::class.java), BakerOptions.ofAnimatedBones(emptySet())))
        }
        // The texture stream and its decoded image are both closed once the mesh has been baked
        // from them.
        mesh = resources.open(AntiPersonnelMineRenderer.TEXTURE).use { stream -> NativeImage.read(stream).use { CachedMineMesh.bake(model, it, 0) } }
    }
}
