// Stand-in for Minecraft 1.20.1.
package net.minecraft.client.renderer;

public class GameRenderer {
	private static ShaderInstance positionColor;
	private final net.minecraft.client.Camera mainCamera = new net.minecraft.client.Camera();

	public net.minecraft.client.Camera getMainCamera() { return mainCamera; }
	public static ShaderInstance m_172811_() {
		// This compiles inline GLSL on first call; Minecraft loads this shader from resources at
		// reload.
		if (positionColor == null) positionColor = new ShaderInstance("uniform mat4 ModelViewMat;uniform mat4 ProjMat;layout(location=0) in vec3 Position;layout(location=1) in vec4 Color;out vec4 color;"
				+ "void main(){gl_Position=ProjMat*ModelViewMat*vec4(Position,1.0);color=Color;}", "in vec4 color;out vec4 fragColor;void main(){fragColor=color;}");
		return positionColor;
	}
}
