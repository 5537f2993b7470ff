package com.example.sbwhelldiver.client

import java.lang.reflect.Method

/** Asks the shader-pack mod's API by reflection; without the mod both answers are false. */
object ShaderPackCompat {
    private val api: Pair<Any, Class<*>>? = try {
        val type = Class.forName("net.irisshaders.iris.api.v0.IrisApi")
        type.getMethod("getInstance").invoke(null) to type
    } catch (e: ReflectiveOperationException) { null } catch (e: LinkageError) { null }
    private val inUse: Method? = api?.second?.getMethod("isShaderPackInUse")
    private val shadow: Method? = api?.second?.getMethod("isRenderingShadowPass")

    fun active(): Boolean = inUse?.invoke(api!!.first) == true
    fun shadowPass(): Boolean = shadow?.invoke(api!!.first) == true
}
