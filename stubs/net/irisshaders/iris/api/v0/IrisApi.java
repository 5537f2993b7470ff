// Stand-in for the shader-pack mod's API: a test may set inUse / shadowPass.
package net.irisshaders.iris.api.v0;

public final class IrisApi {
	public static boolean inUse, shadowPass;
	private static final IrisApi INSTANCE = new IrisApi();
	public static IrisApi getInstance() { return INSTANCE; }
	public boolean isShaderPackInUse() { return inUse; }
	public boolean isRenderingShadowPass() { return shadowPass; }
}
