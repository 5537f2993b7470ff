/*
 * Registers the mod's entity types and sound events on the mod event bus when the mod object is
 * constructed. On the client only, it then binds a renderer to every entity type, hooks resource
 * reloads, and loads three core shaders into their render-type holders. It also forwards level
 * rendering and client ticks to the area renderer and the sound timeline. The entity fields are
 * RegistryObjects whose get() only has a value once registration has run, which is why the
 * renderer event resolves them rather than the field initialisers.
 */
package com.example.sbwhelldiver

import com.example.sbwhelldiver.client.*
import com.example.sbwhelldiver.entity.*
import com.example.sbwhelldiver.init.ModSounds
import com.mojang.blaze3d.vertex.*
import net.minecraft.client.renderer.*
import net.minecraft.client.renderer.entity.*
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.packs.resources.ResourceManagerReloadListener
import net.minecraft.world.entity.*
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.client.event.*
import net.minecraftforge.event.TickEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext
import net.minecraftforge.registries.*

/** The mod: registers the entity types and sounds; [Client] wires renderers, reloads, shaders and the area pass. */
@Mod(SbwHelldiver.MOD_ID)
object SbwHelldiver {
    const val MOD_ID = "sbw_helldiver"
    // Deferred, so the types are created during the registry event; every entity below is added to
    // it under the sbw_helldiver namespace.
    private val ENTITIES: DeferredRegister<EntityType<*>> = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MOD_ID)

    // Each type is MISC category with the given hitbox, width across and height up; the registry
    // name doubles as the builder's id, so "gas_mine" becomes sbw_helldiver:gas_mine with a 0.5 by
    // 0.2 box.
    private fun <T : Entity> entity(name: String, width: Float, height: Float, factory: EntityType.EntityFactory<T>): RegistryObject<EntityType<T>> =
        ENTITIES.register(name) { EntityType.Builder.of(factory, MobCategory.MISC).sized(width, height).build(name) }

    val ANTI_PERSONNEL_MINE = entity("anti_personnel_mine", 0.5f, 0.2f, ::AntiPersonnelMineEntity)
    val INCENDIARY_MINE = entity("incendiary_mine", 0.5f, 0.2f, ::AntiPersonnelMineEntity)
    val GAS_MINE = entity("gas_mine", 0.5f, 0.2f, ::AntiPersonnelMineEntity)
    val ANTI_TANK_MINE = entity("anti_tank_mine", 0.8f, 0.25f, ::AntiPersonnelMineEntity)
    val GROUND_FIRE = entity("ground_fire", 0.5f, 0.5f, ::GroundFireEntity)
    val MORTAR_FIELD = entity("mortar_field", 0.5f, 0.5f, ::MortarFieldEntity)
    val HELLPOD_CAP = entity("hellpod_cap", 0.8f, 0.3f, ::HellpodCapEntity)
    val STRATAGEM_MARKER = entity("stratagem_marker", 0.25f, 0.25f, ::StratagemMarker)
    val STRATAGEM_BEACON = entity("stratagem_beacon", 0.25f, 0.5f, ::StratagemBeacon)
    val SHIELD_GENERATOR = entity("shield_generator_pod", 1.6f, 2.4f, ::ShieldGeneratorEntity)
    val TESLA_SENTRY = entity("tesla_sentry_pod", 1.6f, 2.4f, ::SentryHellpodEntity)
    val LASER_SENTRY = entity("laser_sentry_pod", 1.6f, 2.4f, ::SentryHellpodEntity)

    // Both deferred registers are attached to the mod bus here, before its registry events fire;
    // without this no RegistryObject above would ever get a value.
    init {
        val bus = FMLJavaModLoadingContext.get().modEventBus
        ENTITIES.register(bus)
        ModSounds.REGISTER.register(bus)
    }

    @Mod.EventBusSubscriber(modid = MOD_ID, value = [Dist.CLIENT], bus = Mod.EventBusSubscriber.Bus.MOD)
    object Client {
        @SubscribeEvent
        fun renderers(e: EntityRenderersEvent.RegisterRenderers) {
            // The twelve registered types are split across these three loops, each type in exactly
            // one: four mines, three pods and five others.
            for (mine in listOf(ANTI_PERSONNEL_MINE, INCENDIARY_MINE, GAS_MINE, ANTI_TANK_MINE))
                e.registerEntityRenderer(mine.get(), ::AntiPersonnelMineRenderer)
            for (pod in listOf(SHIELD_GENERATOR, TESLA_SENTRY, LASER_SENTRY)) e.registerEntityRenderer(pod.get(), ::HellpodRenderer)
            for (other in listOf(GROUND_FIRE, MORTAR_FIELD, HELLPOD_CAP, STRATAGEM_MARKER, STRATAGEM_BEACON))
                e.registerEntityRenderer(other.get(), ::NoopRenderer)
        }

        @SubscribeEvent
        fun reloadListeners(e: RegisterClientReloadListenersEvent) {
            // The mine model listens for every resource reload itself, while the area renderer
            // only receives a request through requestReload.
            e.registerReloadListener(AntiPersonnelMineRenderer.Model)
            e.registerReloadListener(ResourceManagerReloadListener { FieldVolumeRenderer.requestReload() })
        }

        @SubscribeEvent
        fun shaders(e: RegisterShadersEvent) {
            // Each shader is read from the sbw_helldiver namespace in format f_85818_, the format
            // the render types declare; the callback stores the instance in the holder whose
            // render types read it lazily.
            fun shader(name: String) = ShaderInstance(e.resourceProvider, ResourceLocation(MOD_ID, name), DefaultVertexFormat.f_85818_)
            e.registerShader(shader("shield_energy"), ShieldRenderTypes::setShader)
            e.registerShader(shader("tesla_arc"), TeslaRenderTypes::setArcShader)
            e.registerShader(shader("tesla_plasma"), TeslaRenderTypes::setPlasmaShader)
        }
    }

    // No bus is given, so these handlers go on the Forge game bus, where level rendering and
    // client ticks are posted.
    @Mod.EventBusSubscriber(modid = MOD_ID, value = [Dist.CLIENT])
    object ClientEvents {
        @SubscribeEvent
        fun renderLevel(e: RenderLevelStageEvent) = FieldVolumeRenderer.render(e)

        @SubscribeEvent
        fun clientTick(e: TickEvent.ClientTickEvent) { if (e.phase == TickEvent.Phase.END) SoundTimeline.tick() }
    }

    /** Hellpods draw their open hatch; tesla towers their arcs here unless a shader pack draws them in the area pass. */
    class HellpodRenderer(context: EntityRendererProvider.Context) : EntityRenderer<AbstractHellpodEntity>(context) {
        /**
         * One plain texture serves every pod, since getTextureLocation returns it for any entity.
         */
        private val texture = ResourceLocation(MOD_ID, "textures/mesh/white.png")
        override fun getTextureLocation(entity: AbstractHellpodEntity): ResourceLocation = texture
        /**
         * The hatch interior is drawn for every pod, and tesla arcs are skipped while a shader
         * pack is active. The base call then adds what the vanilla entity renderer draws, such as
         * a name tag.
         */
        override fun render(entity: AbstractHellpodEntity, yaw: Float, partial: Float, pose: PoseStack, buffers: MultiBufferSource, light: Int) {
            PodInterior.render(entity, partial, pose, buffers, light)
            if (entity is SentryHellpodEntity && entity.profile.isTesla && !ShaderPackCompat.active())
                TeslaTowerClient.render(entity, partial, pose, buffers)
            super.render(entity, yaw, partial, pose, buffers, light)
        }
    }
}
