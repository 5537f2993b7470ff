/*
 * Draws screen-space volume effects after the level renders: fog volumes for nearby mortar fields,
 * plus flame, laser, energy and mine-glow passes handed to helper geometry classes. Each frame,
 * render gathers candidates and builds the shader program, a 3D noise texture and a depth-copy
 * framebuffer through initialize. It then copies the main target's depth into a private texture
 * and draws with premultiplied-alpha blending. All GL state it touches is captured first and
 * restored in a finally block. Static fields hold the GL handles across frames; requestReload
 * frees them on the next drawn frame, and any exception sets failed, which stops drawing until a
 * reload.
 */
package com.example.sbwhelldiver.client;

import com.example.sbwhelldiver.entity.MortarFieldEntity;
import com.example.sbwhelldiver.entity.SentryHellpodEntity;
import com.example.sbwhelldiver.entity.ShieldGeneratorEntity;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL33C;
import org.lwjgl.system.MemoryStack;

public final class FieldVolumeRenderer
{
    /**
     * GL object names; zero means not created yet, which release restores and initialize tests
     * through program.
     */
    private static int program, vao, noise, depth, depthFbo;
    /**
     * Size and internal format of the last allocated depth copy; any mismatch with the main target
     * forces reallocation.
     */
    private static int width, height, depthFormat;
    /**
     * Set when a frame throws; while reload is false, render returns before touching GL.
     */
    private static boolean failed;
    /**
     * Written by requestReload and read in render; volatile makes a write from another thread
     * visible to the render thread.
     */
    private static volatile boolean reload;
    /**
     * Diagnostic counters: events counts AFTER_LEVEL calls outside shadow passes, frames counts
     * frames that finished without an exception.
     */
    private static long frames, events;
    /**
     * Mortar fields in range at the latest AFTER_LEVEL event, set before the early return for
     * empty frames.
     */
    private static int visible;

    /**
     * Joins the counters and each helper's own diagnostic string into one space-separated line.
     */
    public static String diagnostics()
    {
        return "events=" + events
                + " frames=" + frames
                + " fields=" + visible
                + " ready=" + isReady()
                + " depthFormat=" + depthFormat
                + " " + FlameVolumeGeometry.diagnostics()
                + " " + FlameSurfaceLighting.diagnostics()
                + " " + LaserEffectGeometry.diagnostics()
                + " " + EnergyEffectGeometry.diagnostics();
    }

    /**
     * Only sets the flag; the release and rebuild happen inside the next render call that gets
     * past its early returns.
     */
    public static void requestReload()
    {
        reload = true;
    }

    /**
     * program becomes non-zero only after a successful link, so this is true once initialize
     * succeeded and no frame has failed since.
     */
    public static boolean isReady()
    {
        return program != 0 && !failed;
    }

    public static long renderedFrames()
    {
        return frames;
    }

    /**
     * Frees helper resources and this class's GL objects, then zeroes every handle and size so
     * initialize and the depth-size check start over; clearing failed lets drawing resume.
     */
    private static void release()
    {
        MineGlowGeometry.release();
        EnergyEffectGeometry.release();
        FieldArcGeometry.release();
        FlameVolumeGeometry.release();
        FlameGlow.release();
        FlameSurfaceLighting.release();
        LaserEffectGeometry.release();
        if (program != 0) GL33C.glDeleteProgram(program);
        if (vao != 0) GL33C.glDeleteVertexArrays(vao);
        if (noise != 0) GL33C.glDeleteTextures(noise);
        if (depth != 0) GL33C.glDeleteTextures(depth);
        if (depthFbo != 0) GL33C.glDeleteFramebuffers(depthFbo);
        program = vao = noise = depth = depthFbo = depthFormat = width = height = 0;
        failed = reload = false;
    }

    static String source(String name) throws IOException
    {
        // Resolves name under shaders/volume/ in the sbw_helldiver namespace.
        return sourcePath("shaders/volume/" + name);
    }

    /**
     * Reads the whole resource as UTF-8; try-with-resources closes the stream, and an IOException
     * reaches the caller.
     */
    static String sourcePath(String path) throws IOException
    {
        try (InputStream input = Minecraft.m_91087_().m_91098_()
                .m_215595_(new ResourceLocation("sbw_helldiver", path)))
        {
            return new String(input.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Compiles one stage and returns its name; on failure the shader is deleted and its info log
     * becomes the exception message, so callers never get an uncompiled shader.
     */
    static int shader(int type, String source)
    {
        int shader = GL33C.glCreateShader(type);
        GL33C.glShaderSource(shader, source);
        GL33C.glCompileShader(shader);
        if (GL33C.glGetShaderi(shader, GL33C.GL_COMPILE_STATUS) == GL33C.GL_FALSE)
        {
            String error = GL33C.glGetShaderInfoLog(shader);
            GL33C.glDeleteShader(shader);
            throw new IllegalStateException(error);
        }
        return shader;
    }

    /**
     * Returns at once when program exists, so calling it every frame costs one check.
     */
    private static void initialize() throws IOException
    {
        if (program != 0) return;
        // Compiled outside the try: if it throws, no other GL object has been created yet.
        int vertex = shader(GL33C.GL_VERTEX_SHADER, source("field.vsh"));
        int fragment = 0;
        int candidate = 0;
        try
        {
            fragment = shader(GL33C.GL_FRAGMENT_SHADER, source("field.fsh"));
            candidate = GL33C.glCreateProgram();
            GL33C.glAttachShader(candidate, vertex);
            GL33C.glAttachShader(candidate, fragment);
            GL33C.glLinkProgram(candidate);
            if (GL33C.glGetProgrami(candidate, GL33C.GL_LINK_STATUS) == GL33C.GL_FALSE)
                throw new IllegalStateException(GL33C.glGetProgramInfoLog(candidate));
            // candidate is zeroed after the handover so the finally block deletes only a program
            // that failed to link; on failure program stays 0.
            program = candidate;
            candidate = 0;
        }
        finally
        {
            // Shaders are no longer needed once linked or once linking failed, so they are deleted
            // on both paths.
            GL33C.glDeleteShader(vertex);
            if (fragment != 0) GL33C.glDeleteShader(fragment);
            if (candidate != 0) GL33C.glDeleteProgram(candidate);
        }
        // Created only after a successful link; a link failure leaves these at 0 as well.
        vao = GL33C.glGenVertexArrays();
        noise = GL33C.glGenTextures();
        depth = GL33C.glGenTextures();
        depthFbo = GL33C.glGenFramebuffers();
        GL33C.glBindTexture(GL33C.GL_TEXTURE_3D, noise);
        GL33C.glTexParameteri(GL33C.GL_TEXTURE_3D, GL33C.GL_TEXTURE_MIN_FILTER, GL33C.GL_LINEAR);
        GL33C.glTexParameteri(GL33C.GL_TEXTURE_3D, GL33C.GL_TEXTURE_MAG_FILTER, GL33C.GL_LINEAR);
        // REPEAT on all three axes tiles the 64-texel noise cube for any sample coordinate.
        for (int axis : new int[]{GL33C.GL_TEXTURE_WRAP_S, GL33C.GL_TEXTURE_WRAP_T, GL33C.GL_TEXTURE_WRAP_R})
            GL33C.glTexParameteri(GL33C.GL_TEXTURE_3D, axis, GL33C.GL_REPEAT);
        // Fixed seed keeps the density noise identical across reloads.
        ByteBuffer data = BufferUtils.createByteBuffer(64 * 64 * 64);
        Random random = new Random(91544397172551L);
        while (data.hasRemaining()) data.put((byte) random.nextInt(256));
        // flip rewinds to position 0 so glTexImage3D reads all 64*64*64 = 262144 bytes.
        data.flip();
        // One 8-bit red channel and no mipmaps, which the LINEAR minification filter set above
        // allows.
        GL33C.glTexImage3D(GL33C.GL_TEXTURE_3D, 0, GL33C.GL_R8, 64, 64, 64, 0,
                GL33C.GL_RED, GL33C.GL_UNSIGNED_BYTE, data);
    }

    /**
     * Looked up on each call; a name missing from the linked program gives -1, which glUniform
     * calls ignore.
     */
    private static int uniform(String name)
    {
        return GL33C.glGetUniformLocation(program, name);
    }

    /**
     * Called for every stage: AFTER_SKY only starts the mine-glow frame, and all drawing happens
     * at AFTER_LEVEL; shader-pack shadow passes are skipped at both.
     */
    public static void render(RenderLevelStageEvent event)
    {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY
                && !ShaderPackCompat.INSTANCE.shadowPass()) MineGlowGeometry.beginFrame();
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL
                || ShaderPackCompat.INSTANCE.shadowPass()) return;
        events++;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        Vec3 camera = event.getCamera().m_90583_();
        ArrayList<MortarFieldEntity> fields = new ArrayList<>();
        for (Entity entity : mc.f_91073_.m_104735_())
            if (entity instanceof MortarFieldEntity f && f.m_6084_() && f.m_20238_(camera) < 128 * 128L)
                fields.add(f);
        visible = fields.size();
        ArrayList<Entity> energy = new ArrayList<>();
        // Energy uses a wider 192*192 = 36864 bound; since && binds tighter than ||, a sentry
        // hellpod qualifies only while ShaderPackCompat is active and its profile is tesla.
        for (Entity entity : mc.f_91073_.m_104735_())
            if (entity.m_6084_() && entity.m_20238_(camera) <= 192 * 192L &&
                    (entity instanceof ShieldGeneratorEntity
                    || ShaderPackCompat.INSTANCE.active()
                    && entity instanceof SentryHellpodEntity s && s.getProfile().isTesla()))
                energy.add(entity);
        float[] flames = FlameJetVisual.INSTANCE.volumeInstances(event.getPartialTick(), camera, event.getFrustum());
        float[] lasers = LaserPostVisual.INSTANCE.collect(event.getPartialTick(), camera, event.getFrustum());
        // Returns when nothing needs drawing, or when an earlier frame failed and no reload is
        // pending; the failed test stands alone on the right of ||.
        if (fields.isEmpty() && flames.length == 0 && lasers.length == 0
                && energy.isEmpty() && MineGlowGeometry.vertexCount() == 0
                || failed && !reload) return;

        // Sorted farthest first so blended fog volumes composite back to front.
        fields.sort(Comparator.comparingDouble(
                (MortarFieldEntity f) -> f.m_20238_(camera)).reversed());

        try (MemoryStack stack = MemoryStack.stackPush())
        {
            // Captures every piece of state the passes below change. oldActive is read first
            // because the active unit is then switched to read per-unit texture and sampler
            // bindings on units 0 and 1.
            int oldProgram = GL33C.glGetInteger(GL33C.GL_CURRENT_PROGRAM);
            int oldVao = GL33C.glGetInteger(GL33C.GL_VERTEX_ARRAY_BINDING);
            int oldBuffer = GL33C.glGetInteger(GL33C.GL_ARRAY_BUFFER_BINDING);
            int oldDraw = GL33C.glGetInteger(GL33C.GL_DRAW_FRAMEBUFFER_BINDING);
            int oldRead = GL33C.glGetInteger(GL33C.GL_READ_FRAMEBUFFER_BINDING);
            int oldActive = GL33C.glGetInteger(GL33C.GL_ACTIVE_TEXTURE);
            GL33C.glActiveTexture(GL33C.GL_TEXTURE0);
            int oldSampler0 = GL33C.glGetInteger(GL33C.GL_SAMPLER_BINDING);
            int old2D = GL33C.glGetInteger(GL33C.GL_TEXTURE_BINDING_2D);
            int old3D = GL33C.glGetInteger(GL33C.GL_TEXTURE_BINDING_3D);
            GL33C.glActiveTexture(GL33C.GL_TEXTURE1);
            int oldSampler1 = GL33C.glGetInteger(GL33C.GL_SAMPLER_BINDING);
            int old3DUnit1 = GL33C.glGetInteger(GL33C.GL_TEXTURE_BINDING_3D);
            boolean depthTest = GL33C.glIsEnabled(GL33C.GL_DEPTH_TEST);
            boolean blend = GL33C.glIsEnabled(GL33C.GL_BLEND);
            boolean cull = GL33C.glIsEnabled(GL33C.GL_CULL_FACE);
            boolean scissor = GL33C.glIsEnabled(GL33C.GL_SCISSOR_TEST);
            boolean writeDepth = GL33C.glGetBoolean(GL33C.GL_DEPTH_WRITEMASK);
            int src = GL33C.glGetInteger(GL33C.GL_BLEND_SRC_RGB), dst = GL33C.glGetInteger(GL33C.GL_BLEND_DST_RGB);
            int srcA = GL33C.glGetInteger(GL33C.GL_BLEND_SRC_ALPHA), dstA = GL33C.glGetInteger(GL33C.GL_BLEND_DST_ALPHA);
            int eq = GL33C.glGetInteger(GL33C.GL_BLEND_EQUATION_RGB), eqA = GL33C.glGetInteger(GL33C.GL_BLEND_EQUATION_ALPHA);
            IntBuffer viewport = stack.mallocInt(4);
            GL33C.glGetIntegerv(GL33C.GL_VIEWPORT, viewport);
            ByteBuffer mask = stack.malloc(4);
            GL33C.glGetBooleanv(GL33C.GL_COLOR_WRITEMASK, mask);
            try
            {
                // With any of these system properties set, pending GL errors are cleared so the
                // check after drawing reports only errors raised in this block.
                if (Boolean.getBoolean("sbw_helldiver.energyShaderSmokeTest") || Boolean.getBoolean("sbw_helldiver.shaderFieldSmokeTest") || Boolean.getBoolean("sbw_helldiver.flameVolumeSmokeTest") || Boolean.getBoolean("sbw_helldiver.laserShaderSmokeTest")) GL33C.glGetError();
                // Rebuilding inside the try means a failing reload is caught and logged like any
                // other frame failure.
                if (reload) release();
                // Unbinding samplers on units 0 and 1 lets the textures' own filter and wrap
                // parameters apply.
                GL33C.glBindSampler(0, 0);
                GL33C.glBindSampler(1, 0);
                GL33C.glActiveTexture(GL33C.GL_TEXTURE0);
                initialize();
                RenderTarget target = mc.m_91385_();
                int w = target.f_83915_, h = target.f_83916_;
                GL33C.glBindTexture(GL33C.GL_TEXTURE_2D, target.m_83980_());
                // Reads the main depth texture's internal format so the copy matches it, since a
                // depth blit needs matching depth formats.
                int format = GL33C.glGetTexLevelParameteri(GL33C.GL_TEXTURE_2D, 0, GL33C.GL_TEXTURE_INTERNAL_FORMAT);
                GL33C.glBindTexture(GL33C.GL_TEXTURE_2D, depth);
                // True on the first frame because release and the initial values leave width,
                // height and depthFormat at 0, and again on resize or format change.
                if (width != w || height != h || depthFormat != format)
                {
                    width = w;
                    height = h;
                    depthFormat = format;
                    // Stencil formats need the DEPTH_STENCIL layout and a packed type:
                    // DEPTH32F_STENCIL8 uses FLOAT_32_UNSIGNED_INT_24_8_REV, DEPTH24_STENCIL8 uses
                    // UNSIGNED_INT_24_8, and every other format is set up as plain depth with
                    // FLOAT.
                    boolean stencil = format == GL33C.GL_DEPTH24_STENCIL8 || format == GL33C.GL_DEPTH32F_STENCIL8;
                    int layout = stencil ? GL33C.GL_DEPTH_STENCIL : GL33C.GL_DEPTH_COMPONENT;
                    int type = format == GL33C.GL_DEPTH32F_STENCIL8 ? GL33C.GL_FLOAT_32_UNSIGNED_INT_24_8_REV
                            : stencil ? GL33C.GL_UNSIGNED_INT_24_8 : GL33C.GL_FLOAT;
                    GL33C.glTexImage2D(GL33C.GL_TEXTURE_2D, 0, format, w, h, 0,
                            layout, type, (ByteBuffer) null);
                    // NEAREST filtering and no compare mode give the shader raw per-pixel depth
                    // values rather than filtered or compared results.
                    GL33C.glTexParameteri(GL33C.GL_TEXTURE_2D, GL33C.GL_TEXTURE_MIN_FILTER, GL33C.GL_NEAREST);
                    GL33C.glTexParameteri(GL33C.GL_TEXTURE_2D, GL33C.GL_TEXTURE_MAG_FILTER, GL33C.GL_NEAREST);
                    GL33C.glTexParameteri(GL33C.GL_TEXTURE_2D, GL33C.GL_TEXTURE_WRAP_S, GL33C.GL_CLAMP_TO_EDGE);
                    GL33C.glTexParameteri(GL33C.GL_TEXTURE_2D, GL33C.GL_TEXTURE_WRAP_T, GL33C.GL_CLAMP_TO_EDGE);
                    GL33C.glTexParameteri(GL33C.GL_TEXTURE_2D, GL33C.GL_TEXTURE_COMPARE_MODE, 0);

                    // Detaching the combined attachment first keeps a switch from a stencil format
                    // to a plain depth format from leaving a stale depth-stencil attachment.
                    GL33C.glBindFramebuffer(GL33C.GL_FRAMEBUFFER, depthFbo);
                    GL33C.glFramebufferTexture2D(GL33C.GL_FRAMEBUFFER, GL33C.GL_DEPTH_STENCIL_ATTACHMENT,
                            GL33C.GL_TEXTURE_2D, 0, 0);
                    GL33C.glFramebufferTexture2D(GL33C.GL_FRAMEBUFFER,
                            stencil ? GL33C.GL_DEPTH_STENCIL_ATTACHMENT : GL33C.GL_DEPTH_ATTACHMENT,
                            GL33C.GL_TEXTURE_2D, depth, 0);
                    // The framebuffer has no color attachment, so draw and read buffers are set to
                    // NONE before the completeness check.
                    GL33C.glDrawBuffer(GL33C.GL_NONE);
                    GL33C.glReadBuffer(GL33C.GL_NONE);
                    if (GL33C.glCheckFramebufferStatus(GL33C.GL_FRAMEBUFFER)
                            != GL33C.GL_FRAMEBUFFER_COMPLETE)
                        throw new IllegalStateException("Incomplete volume depth target");
                }
                // Copies scene depth every frame so the passes can sample it while drawing into
                // the main target.
                GL33C.glBindFramebuffer(GL33C.GL_READ_FRAMEBUFFER, target.f_83920_);
                GL33C.glBindFramebuffer(GL33C.GL_DRAW_FRAMEBUFFER, depthFbo);
                GL33C.glBlitFramebuffer(0, 0, w, h, 0, 0, w, h,
                        GL33C.GL_DEPTH_BUFFER_BIT, GL33C.GL_NEAREST);
                // Later passes draw into the same framebuffer the depth was copied from.
                GL33C.glBindFramebuffer(GL33C.GL_DRAW_FRAMEBUFFER, target.f_83920_);
                GL33C.glViewport(0, 0, w, h);
                // Depth testing and writes are off for every pass below; scene depth reaches the
                // field shader only through the copy bound to unit 0 at the earlier bind.
                GL33C.glDisable(GL33C.GL_DEPTH_TEST);
                GL33C.glDepthMask(false);
                GL33C.glDisable(GL33C.GL_CULL_FACE);
                GL33C.glDisable(GL33C.GL_SCISSOR_TEST);
                GL33C.glColorMask(true, true, true, true);
                GL33C.glEnable(GL33C.GL_BLEND);
                GL33C.glBlendEquationSeparate(GL33C.GL_FUNC_ADD, GL33C.GL_FUNC_ADD);
                // ONE for source color means premultiplied alpha: a fragment of (0.2, 0.2, 0.2,
                // 0.5) adds 0.2 per channel and keeps half of what lies behind.
                GL33C.glBlendFuncSeparate(GL33C.GL_ONE, GL33C.GL_ONE_MINUS_SRC_ALPHA,
                        GL33C.GL_ONE, GL33C.GL_ONE_MINUS_SRC_ALPHA);
                FieldArcGeometry.draw(fields, event.getPartialTick(), camera,
                        event.getProjectionMatrix(), new Matrix3f(RenderSystem.getInverseViewRotationMatrix()), w, h);
                GL33C.glUseProgram(program);
                GL33C.glBindVertexArray(vao);
                // Unit 0 holds the depth copy and unit 1 the noise texture bound next.
                GL33C.glUniform1i(uniform("SceneDepth"), 0);
                GL33C.glUniform1i(uniform("DensityNoise"), 1);
                GL33C.glActiveTexture(GL33C.GL_TEXTURE1);
                GL33C.glBindTexture(GL33C.GL_TEXTURE_3D, noise);
                FloatBuffer matrix = stack.mallocFloat(16);
                // Inverse projection and inverse view rotation are uploaded once and shared by all
                // fields.
                new Matrix4f(event.getProjectionMatrix()).invert().get(matrix);
                GL33C.glUniformMatrix4fv(uniform("InverseProjection"), false, matrix);
                FloatBuffer rotation = stack.mallocFloat(9);
                new Matrix3f(RenderSystem.getInverseViewRotationMatrix()).get(rotation);
                GL33C.glUniformMatrix3fv(uniform("InverseViewRotation"), false, rotation);
                GL33C.glUniform2f(uniform("Viewport"), w, h);
                // Each field is a single 3-vertex draw with an empty vertex array, so the vertex
                // shader must build positions from the vertex index.
                for (MortarFieldEntity field : fields)
                {
                    // Eye is the camera position relative to the field's m_20182_ position.
                    Vec3 eye = camera.m_82546_(field.m_20182_());
                    boolean gas = field.getKind() == MortarFieldEntity.Kind.GAS;
                    float partial = event.getPartialTick();
                    // Fades in over 7 ticks for gas (6 otherwise) and out over the last 20 (12)
                    // remaining ticks, clamped to 0..1; a gas field at age 3.5 with 100 ticks left
                    // gives min(0.5, 5) = 0.5.
                    float fade = (float) Math.max(0, Math.min(1,
                            Math.min((field.f_19797_ + partial) / (gas ? 7 : 6),
                                    field.getRemainingTicks() / (gas ? 20D : 12D))));
                    GL33C.glUniform3f(uniform("Eye"), (float) eye.f_82479_, (float) eye.f_82480_, (float) eye.f_82481_);
                    GL33C.glUniform1f(uniform("Radius"), (float) field.getRadius());
                    GL33C.glUniform1f(uniform("Time"), (field.f_19797_ + partial) / 20F);
                    // Mixes two coordinates so fields at different spots sample different noise;
                    // Java's % keeps the sign, so negative positions give values between -91 and
                    // 0.
                    GL33C.glUniform1f(uniform("Seed"), (float) ((field.m_20185_() * 0.731 + field.m_20189_() * 0.173) % 91));
                    // Gas gets the higher base extinction, 0.42 against 0.16, scaled by fade so
                    // density ramps with it.
                    GL33C.glUniform1f(uniform("Extinction"), (gas ? 0.42F : 0.16F) * fade);
                    GL33C.glUniform3f(uniform("FogColor"), gas ? 0.48F : 0.38F, gas ? 0.55F : 0.60F,
                            gas ? 0.15F : 0.84F);
                    GL33C.glDrawArrays(GL33C.GL_TRIANGLES, 0, 3);
                }
                if (flames.length > 0)
                {
                    // A surface lighting pass precedes the volume pass run inside
                    // FlameGlow.render; world time plus partial tick over 20 gives seconds for the
                    // animation.
                    FlameSurfaceLighting.draw(flames, camera, event.getProjectionMatrix(),
                            new Matrix3f(RenderSystem.getInverseViewRotationMatrix()), w, h);
                    FlameGlow.render(w, h, () -> FlameVolumeGeometry.draw(flames,
                            event.getProjectionMatrix(),
                            new Matrix3f(RenderSystem.getInverseViewRotationMatrix()), camera, w, h,
                            (mc.f_91073_.m_46467_() + event.getPartialTick()) / 20F));
                }
                if (lasers.length > 0)
                    FlameGlow.render(w, h, 0.18F, () -> LaserEffectGeometry.draw(
                            lasers, event.getProjectionMatrix(),
                            new Matrix3f(RenderSystem.getInverseViewRotationMatrix()), w, h));
                // Depth is rebound on unit 0 before the energy and mine-glow passes so they do not
                // depend on what earlier helper draws left bound.
                GL33C.glActiveTexture(GL33C.GL_TEXTURE0);
                GL33C.glBindTexture(GL33C.GL_TEXTURE_2D, depth);
                EnergyEffectGeometry.draw(energy, event.getPartialTick(), camera,
                        event.getProjectionMatrix(), new Matrix3f(RenderSystem.getInverseViewRotationMatrix()), w, h);
                GL33C.glActiveTexture(GL33C.GL_TEXTURE0);
                GL33C.glBindTexture(GL33C.GL_TEXTURE_2D, depth);
                if (MineGlowGeometry.vertexCount() > 0)
                    FlameGlow.render(w, h, 0.28F, () -> MineGlowGeometry.draw(
                            event.getProjectionMatrix(), w, h));
                if (Boolean.getBoolean("sbw_helldiver.energyShaderSmokeTest") || Boolean.getBoolean("sbw_helldiver.shaderFieldSmokeTest") || Boolean.getBoolean("sbw_helldiver.flameVolumeSmokeTest") || Boolean.getBoolean("sbw_helldiver.laserShaderSmokeTest"))
                {
                    // Any error raised since the clearing call becomes an exception, which marks
                    // the renderer failed.
                    int error = GL33C.glGetError();
                    if (error != GL33C.GL_NO_ERROR)
                        throw new IllegalStateException("Volume GL error " + error);
                }
                // Counted only when every pass above completed without throwing.
                frames++;
            }
            catch (Exception failure)
            {
                // Compile, link, framebuffer and GL errors all end here; failed blocks later
                // frames until requestReload, while the finally block still restores state.
                failed = true;
                LogUtils.getLogger().error("Unable to render area volume", failure);
            }
            finally
            {
                // Restores everything captured above so the surrounding renderer sees its state
                // unchanged, whether the frame succeeded or failed.
                GL33C.glUseProgram(oldProgram);
                GL33C.glBindVertexArray(oldVao);
                GL33C.glBindBuffer(GL33C.GL_ARRAY_BUFFER, oldBuffer);
                GL33C.glBindFramebuffer(GL33C.GL_DRAW_FRAMEBUFFER, oldDraw);
                GL33C.glBindFramebuffer(GL33C.GL_READ_FRAMEBUFFER, oldRead);
                GL33C.glViewport(viewport.get(0), viewport.get(1), viewport.get(2), viewport.get(3));
                GL33C.glActiveTexture(GL33C.GL_TEXTURE0);
                GL33C.glBindTexture(GL33C.GL_TEXTURE_2D, old2D);
                GL33C.glBindTexture(GL33C.GL_TEXTURE_3D, old3D);
                GL33C.glActiveTexture(GL33C.GL_TEXTURE1);
                GL33C.glBindTexture(GL33C.GL_TEXTURE_3D, old3DUnit1);
                // The active unit is restored only after both units' bindings because
                // glBindTexture acts on whichever unit is active.
                GL33C.glActiveTexture(oldActive);
                // glBindSampler names its unit directly, so it does not depend on the active unit.
                GL33C.glBindSampler(0, oldSampler0);
                GL33C.glBindSampler(1, oldSampler1);
                set(GL33C.GL_DEPTH_TEST, depthTest);
                set(GL33C.GL_BLEND, blend);
                set(GL33C.GL_CULL_FACE, cull);
                set(GL33C.GL_SCISSOR_TEST, scissor);
                GL33C.glDepthMask(writeDepth);
                GL33C.glBlendFuncSeparate(src, dst, srcA, dstA);
                GL33C.glBlendEquationSeparate(eq, eqA);
                GL33C.glColorMask(mask.get(0) != 0, mask.get(1) != 0, mask.get(2) != 0, mask.get(3) != 0);
            }
        }
    }

    /**
     * Enables or disables a capability to match a captured flag.
     */
    private static void set(int state, boolean enabled)
    {
        if (enabled) GL33C.glEnable(state);
        else GL33C.glDisable(state);
    }
}
