// Stand-in for Minecraft 1.20.1.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.*;
import java.util.*;

@FunctionalInterface
public interface MultiBufferSource {
	VertexConsumer m_6299_(RenderType type);
	default VertexConsumer getBuffer(RenderType type) { return m_6299_(type); }

	class BufferSource implements MultiBufferSource {
		private final Map<RenderType, BufferBuilder> builders = new LinkedHashMap<>();
		public final List<Batch> drawn = new ArrayList<>();
		public record Batch(RenderType type, int vertexCount) {}

		@Override public VertexConsumer m_6299_(RenderType type) {
			BufferBuilder builder = builders.computeIfAbsent(type, t -> new BufferBuilder(1 << 16));
			if (!builder.building()) builder.m_166779_(type.mode, type.format);
			return builder;
		}
		/**
		 * This only records the vertex count of each open buffer; Minecraft's endBatch draws each
		 * buffer with its render type.
		 */
		public void endBatch() { builders.forEach((type, builder) -> { if (builder.building()) drawn.add(new Batch(type, builder.m_231175_().m_231198_().f_85734_())); }); }
	}
}
