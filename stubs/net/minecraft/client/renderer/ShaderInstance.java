// Stand-in for Minecraft 1.20.1 (host): mod shaders: JSON uniforms only.
package net.minecraft.client.renderer;

import static org.lwjgl.opengl.GL33C.*;

import com.google.gson.*;
import com.mojang.blaze3d.shaders.Uniform;
import java.io.*;
import java.util.*;
import net.minecraft.resources.ResourceLocation;

public class ShaderInstance {
	private final Map<String, Uniform> uniforms = new HashMap<>();
	public final int program;

	public ShaderInstance(net.minecraft.server.packs.resources.ResourceProvider provider, ResourceLocation name, com.mojang.blaze3d.vertex.VertexFormat format) throws IOException {
		// This constructor sets program to 0 and reads only the uniforms array of the JSON, unlike
		// Minecraft, which also loads, compiles and links the named shaders.
		program = 0;
		try (Reader reader = provider.openAsReader(new ResourceLocation(name.getNamespace(), "shaders/core/" + name.getPath() + ".json"))) {
			for (JsonElement e : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("uniforms")) {
				JsonObject u = e.getAsJsonObject();
				JsonArray values = u.getAsJsonArray("values");
				Uniform uniform = new Uniform(u.get("count").getAsInt());
				for (int i = 0; i < Math.min(values.size(), u.get("count").getAsInt()); i++) uniform.m_166761_().put(i, values.get(i).getAsFloat());
				uniforms.put(u.get("name").getAsString(), uniform);
			}
		}
	}

	ShaderInstance(String vertex, String fragment) {
		program = glCreateProgram();
		for (int i = 0; i < 2; i++) {
			int shader = glCreateShader(i == 0 ? GL_VERTEX_SHADER : GL_FRAGMENT_SHADER);
			glShaderSource(shader, "#version 330 core\n" + (i == 0 ? vertex : fragment));
			glCompileShader(shader);
			glAttachShader(program, shader);
			glDeleteShader(shader);
		}
		glLinkProgram(program);
		if (glGetProgrami(program, GL_LINK_STATUS) == 0) throw new IllegalStateException(glGetProgramInfoLog(program));
	}

	public Uniform m_173348_(String name) { return uniforms.get(name); }
}
