// Stand-in for Forge 47.
package net.minecraftforge.client.event;

import java.util.function.Consumer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.*;

public class RegisterShadersEvent extends net.minecraftforge.eventbus.api.Event {
	public ResourceProvider getResourceProvider() { return ResourceManager.CLASSPATH; }
	/**
	 * Calls onLoaded at once; Forge defers it.
	 */
	public void registerShader(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) { onLoaded.accept(shader); }
}
